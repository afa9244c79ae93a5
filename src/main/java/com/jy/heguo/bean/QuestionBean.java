package com.jy.heguo.bean;

/**
 * One product consultation (question and answer), parsed by Gson from the "data" array of
 * queryMessage.
 */
public class QuestionBean {

    private String headPhoto;
    private String modifyTime;
    private String questionContent;
    private String answerContent;

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public String getAnswerContent() {
        return answerContent;
    }
}
