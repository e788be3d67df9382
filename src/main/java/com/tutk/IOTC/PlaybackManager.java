/*
 * Declares PlaybackManager as an empty public class with no members.
 */
package com.tutk.IOTC;

public class PlaybackManager {

}
