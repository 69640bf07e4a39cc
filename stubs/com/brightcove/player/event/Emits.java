// Stand-in for the Brightcove player SDK's @Emits: the events a class emits.
package com.brightcove.player.event;

public @interface Emits {
    String[] events();
}
