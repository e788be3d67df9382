/*
 * Sends start and stop requests for the video and audio streams, plus a video-info request, over
 * an AV index. Each request passes a Command code and an 8-byte payload to avSendIOCtrl. Each
 * sender returns 0 on success or the non-zero status unchanged. On failure it also calls
 * generalError, but the message it builds is dropped, so callers see only the status.
 */
package com.tutk.IOTC;

public class LiveManager {
		public static int startVideoStream(int p2pAvIndex, int videoQuality ){
			byte[] data = new byte[8];

			// Only videoQuality 1 changes the payload, by setting its first byte to 1; any other
			// value sends the zeroed buffer as it is.
			if (videoQuality== 1) {
				data[0] = 0x01;
				data[1] = 0x00;
				data[2] = 0x00;
				data[3] = 0x00;
			}
			// The length 8 matches the buffer. A failure such as -20015, a session the remote site
			// has closed, is handed back to the caller unchanged.
			int status=AVAPIs.avSendIOCtrl(p2pAvIndex, Command.IOTYPE_USER_IPCAM_VIDEO_START, data, 8);
			if (status == 0) {
				return 0;

			}else {
				generalError(status);
				return status;
			}


		}
    public static int stopVideoStream(int p2pAvIndex ){

                byte[] data = new byte[8];

                // The stop, audio and info requests send the eight bytes with no field set; only
                // the type code differs between them.
                int status=AVAPIs.avSendIOCtrl(p2pAvIndex, Command.IOTYPE_USER_IPCAM_VIDEO_STOP, data, 8);
                if (status == 0) {
                    return 0;

                }else {
                    generalError(status);
                    return status;
                }



    }
    public static int startAudioStream(int p2pAvIndex ){

                byte[] data = new byte[8];

                int status=AVAPIs.avSendIOCtrl(p2pAvIndex, Command.IOTYPE_USER_IPCAM_AUDIO_START, data, 8);
                if (status == 0) {
                    return 0;

                }else {
                    generalError(status);
                    return status;
                }



    }
    public static int stopAudioStream(int p2pAvIndex ){

                byte[] data = new byte[8];

                int status=AVAPIs.avSendIOCtrl(p2pAvIndex, Command.IOTYPE_USER_IPCAM_AUDIO_STOP, data, 8);
                if (status == 0) {
                    return 0;

                }else {
                    generalError(status);
                    return status;
                }



    }
        /**
         * Sends the video-info request and returns only the send status; no reply is read here.
         */
        public static int getInfo(int p2pAvIndex 	     ){
                byte[] data = new byte[8];

                int status=AVAPIs.avSendIOCtrl(p2pAvIndex, Command.IOTYPE_USER_IPCAM_GET_VIDEO_INFO, data, 8);
                if (status == 0) {
                    return 0;

                }else {
                    generalError(status);
                    return status;
                }

            }

            /**
             * Maps avSendIOCtrl status codes around -20000 to text; 0 and any code not listed give
             * "other error".
             */
            public static String generalError(int result) {
                String error;
                switch (result) {
                    case -20015:
                        error = "The remote site already closes this IOTC session";
                        break;
                    case -20016:
                        error = "The timeout expires because remote site has no response";
                        break;
                    case -20006:
                        error = "The IO control data and type to be sent exceeds";
                        break;
                    case -20000:
                        error = "The AV channel ID is not valid";
                        break;
                    case -20021:
                        error = "This AV channel is already in sending IO control process";
                        break;

                    case -20022:
                        error = "is called before this function is returned";
                        break;
                    case -20023:
                        error = "the AV module does not support Lite UID";
                        break;
                    case -20010:
                        error = "The IOTC session of this AV channel is not valid";
                        break;
                    default:
                        error = "other error";
                        break;
                }
                return error;
            }
}
