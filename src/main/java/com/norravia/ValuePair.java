/*
 * Holds one key and value and renders them as a JSON member, "key":value, for a caller to join
 * into an object. The value's simple class name, captured at construction, picks the format:
 * strings and string arrays are quoted and escaped, Integer arrays are listed bare, and any other
 * type is written through string concatenation.
 */
package com.norravia;

/**
 * 定义一个键值对
 */
public class ValuePair<T>
{
    private String key;
    private T value;

    private String ClassName = null;

    public ValuePair(String key, T value) 
    {
        this.key = key;
        this.value = value;

        // A null value leaves ClassName empty, which falls to the last branch and prints "key":
        // null.
        if(value != null)
            ClassName = value.getClass().getSimpleName();
        else
            ClassName = "";
    }

    /**
     * Leaves value and ClassName null, so toString returns "":"" whatever the key is.
     */
    public ValuePair(String key, String p1, String p2) 
    {
        this.key = key;
    }

    // 转义JSON字符串中的反斜杠和双引号
    private static String escape(Object text)
    {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; e.g. a"b becomes a\"b. Newlines and other control characters pass through
        // unchanged.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public String toString() 
    {
        if(ClassName != null)
        {
            if (ClassName.equals("String")) 
            {
                // Only the value is escaped; the key is written as given.
                return "\"" + key + "\"" + ":" + "\"" + escape(value) + "\"";
            } 
            else if (ClassName.equals("Integer[]"))
            {
                StringBuilder jsonStr = new StringBuilder("\"" + key + "\""
                        + ": [");
                Integer[] jsonStrx = (Integer[]) value;
                for (int i = 0; i < jsonStrx.length; i++) 
                {
                    // Elements are appended unquoted, and a null element prints as null, e.g.
                    // "ids": [1,null,3].
                    jsonStr.append(jsonStrx[i]);
                    if (i != jsonStrx.length - 1)
                        jsonStr.append(",");
                }
                jsonStr.append("]");
                return jsonStr.toString();
            } 
            else if (ClassName.equals("String[]"))
            {
                StringBuilder jsonStr = new StringBuilder("\"" + key + "\""
                        + ": [");
                String[] jsonStrx = (String[]) value;
                for (int i = 0; i < jsonStrx.length; i++)
                {
                    jsonStr.append("\"" + escape(jsonStrx[i]) + "\"");
                    if (i != jsonStrx.length - 1)
                        jsonStr.append(",");
                }
                jsonStr.append("]");
                return jsonStr.toString();
            } 
            else if (ClassName.equals("list"))
            {
                StringBuilder jsonStr = new StringBuilder("\"" + key + "\""
                        + ": [");
                String[] jsonStrx = (String[]) value;
                for (int i = 0; i < jsonStrx.length; i++)
                {
                    jsonStr.append("\"" + jsonStrx[i] + "\"");
                    if (i != jsonStrx.length - 1)
                        jsonStr.append(",");
                }
                jsonStr.append("]");
                return jsonStr.toString();

            } 
            else
            {
                // Numbers and booleans come out as bare JSON values, e.g. "cid": 12; other objects
                // are written as their toString without quotes.
                return "\"" + key + "\"" + ": " + value;
            }
        }
        else
            return "\"\":\"\"";
    }
    
}
