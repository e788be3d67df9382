// Stand-in for the TUTK IOTC SDK's session-info structure; IOTC_Session_Check takes it, the app reads no field.
package com.tutk.IOTC;

public class St_SInfo {
}
