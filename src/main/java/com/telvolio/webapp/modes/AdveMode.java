/*
 * Serializable holder for the advertisement response: a status code and message, plus a nested
 * Datas with picture, target URL and delay. No field has a setter except ad_delay_time, so after
 * it is filled only the delay can be changed.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * 广告接口的返回：{"code":"200","msg":...,"datas":{"ad_pic":...,"ad_url":...,"ad_delay_time":...}}
 */
public class AdveMode implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "AdveMode{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", datas=" + datas +
                '}';
    }

    public static class Datas implements Serializable {

        private static final long serialVersionUID = 1L;

        private String ad_pic;
        private String ad_url;
        /**
         * Being a primitive long, it reads as 0 when never assigned, never null.
         */
        private long ad_delay_time;

        public String getAd_pic() {
            return ad_pic;
        }

        public String getAd_url() {
            return ad_url;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public void setAd_delay_time(long ad_delay_time) {
            this.ad_delay_time = ad_delay_time;
        }

        @Override
        public String toString() {
            return "Datas{" +
                    "ad_pic='" + ad_pic + '\'' +
                    ", ad_url='" + ad_url + '\'' +
                    ", ad_delay_time=" + ad_delay_time +
                    '}';
        }
    }
}
