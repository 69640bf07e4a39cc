// Stand-in for the Brightcove player SDK's @ListensFor: the events a class listens for.
package com.brightcove.player.event;

public @interface ListensFor {
    String[] events();
}
