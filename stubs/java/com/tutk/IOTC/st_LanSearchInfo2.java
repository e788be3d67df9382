// Stand-in for the TUTK IOTC SDK's LAN search result: the UID (ASCII bytes) of a camera that answered.
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
    public byte[] UID;
}
