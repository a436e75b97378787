/*
 * Describes the shape of a registration call. Request carries final fields fixed at construction,
 * including an int type and a photo string. Response has mutable public fields for a message, a
 * status and a nested Data that holds an id.
 */
package com.ralsato.api.call;

public class RegisterV2 {

    public static class Request {
        public final String name;
        public final String gsmNumber;
        public final int type;
        public final String activationCode;
        public final String photo;

        public Request(String name, String gsmNumber, int type, String activationCode, String photo) {
            this.name = name;
            this.gsmNumber = gsmNumber;
            this.type = type;
            this.activationCode = activationCode;
            this.photo = photo;
        }
    }

    public static class Response {
        public String message;
        public int status;

        public static class Data {
            public int id;
        }

        public Data data;
    }
}
