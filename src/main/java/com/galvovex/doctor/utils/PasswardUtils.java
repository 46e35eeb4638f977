/*
 * Two static helpers for text input. getAllStr counts the letters in a string, then walks every
 * number from 0 to 2^letters−1 and uses its binary digits to choose lower or upper case for each
 * letter, logging every variant. isValidataPsw checks a password against a composition regex and
 * then a list of blocked words, showing a Toast and returning a status code.
 */
package com.galvovex.doctor.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswardUtils {
    // 从输入的字符串中获取所有字母大小写的可能性（输出一份全部可能字符）
    /**
     * //字符串->字符数组->确定统计字符个数->算出n次方，并遍历->二进制转换成负责输出的0-1串->取得对应位置的字符并输出
     */
    public static void getAllStr(String str) {
        char[] arry = str.toCharArray();
        int num_Str = 1;
        int num_letter = 0;
        // flag[i] marks letter positions, so the second pass consumes a bit only at letters.
        boolean[] flag = new boolean[arry.length];//用于判断对应位置是否是字母
        //算出n次方并进行遍历
        //先对字母的个数进行初始化，确定字符串的总的变化
        for (int i = 0; i < arry.length; i++) {

            if (Character.isLetter(arry[i])) {
                flag[i] = true;
                // Each letter doubles the variant count; for "a1b" two letters give num_Str = 4.
                num_Str = num_Str * 2;
                num_letter++;
            } else {
                flag[i] = false;
            }

        }
        for (int i = 0; i < num_Str; i++) {
            String numStr = Integer.toBinaryString(i);
//补零操作
            StringBuilder zero= new StringBuilder();
            // Pads to num_letter digits so the first letter reads the high bit; with two letters,
            // i = 1 becomes "01" and yields "a1B".
            for (int u = 0; u < (num_letter - numStr.length()); u++) {
                zero.append("0");
            }
            zero.append(numStr);
            //将01串转换成字符数组进行对比
            char[] num = zero.toString().toCharArray();
            //索引标志，用于02位0和1的标记使用
            int index = 0;
            String str1 = "";
            //下面for循环用于比对0和1-（0表示小写，1表示大写）
            for (int j = 0; j < arry.length; j++) {
                //用于存放原始字符串的字符
                char cha = arry[j];
                //判断是否是字母
                if (flag[j]) {
                    // '0' lowercases and '1' uppercases the index-th letter, so i = 2 ("10") gives
                    // "A1b".
                    if ('0' == num[index]) {
                        str1=str1+Character.toLowerCase(cha);
                        System.out.print(Character.toLowerCase(cha));
                    } else {
                        str1=str1+Character.toUpperCase(cha);
                        System.out.print(Character.toUpperCase(cha));
                    }
                    //字母标志位++
                    index++;
                } else {
                    str1=str1+cha;
                    System.out.print(cha);
                }
            }

            Log.e("lzh","完成=="+str1);
        }
    }


    /**
     * return 2提示用户有敏感词汇
     * return 3提示提示要求密码 6~18位，支持数字、字母、特殊字符，至少包含两种以上的字符，区分大小写
     *
     * @param str
     * @return
     */
    public static int isValidataPsw(Context context, String str) {
        List<String> ma = new ArrayList<>();
        ma.add("founder");
        ma.add("pingan");
        //至少2种以上的组合情况,必须在6-18个字符之间
        String regx = "^(?![0-9]+$)(?![a-zA-Z]+$)(?!\\W+$)[0-9A-Za-z\\W]{6,18}$";
        // Accepts 6 to 18 digits, ASCII letters or non-word characters, but not a string of only
        // one kind; underscore is none of these, so "abc_123" returns 3.
        boolean ifTrue = str.matches(regx);
        if (ifTrue) {
            for (int i = 0; i < ma.size(); i++) {
                // Quoted and case-insensitive, so each word matches literally in any casing.
                Pattern pattern = Pattern.compile(Pattern.quote(ma.get(i)), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    Toast.makeText(context, "您输入的密码包含了敏感词" + ma.get(i) + ",请重新输入密码", Toast.LENGTH_SHORT).show();
                    // Stops at the first blocked word, so only that word is named; 1 below means
                    // both checks passed.
                    return 2;
                }
            }
            return 1;
        } else {
            return 3;
        }
    }
}
