// Stand-in for the Brightcove player SDK's @Default marker on listener methods.
package com.brightcove.player.event;

public @interface Default {
}
