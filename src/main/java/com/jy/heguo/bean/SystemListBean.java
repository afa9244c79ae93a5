/*
 * Groups a time string and a content string with a list of MessageEntity records. Both types are
 * plain holders with accessors only, and neither implements Parcelable.
 */
package com.jy.heguo.bean;

import java.util.List;

public class SystemListBean {

    private String time;
    private String content;
    /**
     * Held by reference and null until setMessage runs. getMessage returns that same list, not a
     * copy.
     */
    private List<MessageEntity> message;

    public void setTime(String time) {
        this.time = time;
    }

    public void setMessage(List<MessageEntity> message) {
        this.message = message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public List<MessageEntity> getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    /**
     * One message: an int MSG_Type, send_Content text, a send_IMG string, a create_Time string and
     * an int productExperienceId, each stored as given.
     */
    public static class MessageEntity {

        /**
         * Typed int here, whereas ReplytBean keeps its msg_Type as a String.
         */
        private int MSG_Type;
        private String send_Content;
        private String send_IMG;
        private String create_Time;
        private int productExperienceId;

        public void setMSG_Type(int MSG_Type) {
            this.MSG_Type = MSG_Type;
        }

        public void setSend_Content(String send_Content) {
            this.send_Content = send_Content;
        }

        public void setSend_IMG(String send_IMG) {
            this.send_IMG = send_IMG;
        }

        public void setCreate_Time(String create_Time) {
            this.create_Time = create_Time;
        }

        public void setProductExperienceId(int productExperienceId) {
            this.productExperienceId = productExperienceId;
        }

        public int getMSG_Type() {
            return MSG_Type;
        }

        public String getSend_Content() {
            return send_Content;
        }

        public String getSend_IMG() {
            return send_IMG;
        }

        public String getCreate_Time() {
            return create_Time;
        }

        public int getProductExperienceId() {
            return productExperienceId;
        }
    }
}
