package com.jy.heguo.bean;

/**
 * One entry of the message-tab summary (小秘书, system messages, replies/@/praise).
 * flag 1 means there is something new; content is the text shown for it.
 */
public class MsgInitBean {

    private String content;
    private int flag;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
