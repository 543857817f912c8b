package com.calnolio.base.io.base64;

public final class Base64Tunnels {
    private Base64Tunnels() {

    }

    /**
     * Gets the basic Base64 scheme.
     *
     * @return a basic Base64 scheme.
     */
    public static Base64 basic() {
        return BASIC;
    }

    /**
     * Gets the MIME Base64 scheme.
     *
     * @return a MIME Base64 scheme.
     */
    public static Base64 mime() {
        return MIME;
    }

    /**
     * Gets the URL and filename safe Base64 scheme.
     *
     * @return a URL Base64 scheme.
     */
    public static Base64 url() {
        return URL;
    }

    private static final Base64 BASIC = new Basic();
    private static final Base64 MIME = new Mime();
    private static final Base64 URL = new Url();


    private static final class Basic extends Base64 {

        @Override java.util.Base64.Encoder encoder() {
            return java.util.Base64.getEncoder();
        }

        @Override java.util.Base64.Decoder decoder() {
            return java.util.Base64.getDecoder();
        }
    }

    private static final class Mime extends Base64 {

        @Override java.util.Base64.Encoder encoder() {
            return java.util.Base64.getMimeEncoder();
        }

        @Override java.util.Base64.Decoder decoder() {
            return java.util.Base64.getMimeDecoder();
        }
    }

    private static final class Url extends Base64 {

        @Override java.util.Base64.Encoder encoder() {
            return java.util.Base64.getUrlEncoder();
        }

        @Override java.util.Base64.Decoder decoder() {
            return java.util.Base64.getUrlDecoder();
        }
    }
}
