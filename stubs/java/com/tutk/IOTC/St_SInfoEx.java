// Stand-in for the TUTK IOTC SDK's extended session-info structure; the app only creates one.
package com.tutk.IOTC;

public class St_SInfoEx {
}
