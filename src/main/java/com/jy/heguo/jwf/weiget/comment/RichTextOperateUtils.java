package com.jy.heguo.jwf.weiget.comment;

import android.content.Context;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the markup of posts and comments into the text shown: a topic
 * "#[heguo]name[heguo]id#" shows as "#name#", a mention "@[heguo]@nick[heguo]id@" shows as
 * "@nick" (the nick already starts with "@"). Other text is kept as it is.
 */
public class RichTextOperateUtils {
    private static final Pattern MARKUP = Pattern.compile("([#@])\\[heguo\\](.*?)\\[heguo\\](.*?)\\1");

    public static CharSequence handler(TextView tv, String content, Context ctx) {
        if (content == null) {
            return "";
        }
        StringBuffer text = new StringBuffer();
        Matcher matcher = MARKUP.matcher(content);
        while (matcher.find()) {
            String name = matcher.group(2);
            String shown = "#".equals(matcher.group(1)) ? "#" + name + "#" : name;
            matcher.appendReplacement(text, Matcher.quoteReplacement(shown));
        }
        matcher.appendTail(text);
        return text.toString();
    }
}
