/*
 * Holds a fixed width of 96 bits and converts them to and from a 24-character hexadecimal string.
 * Each hex digit stands for four consecutive bits, with the lowest index of the group as the most
 * significant bit, so setting bits 0 and 3 gives a first digit of 9. Parse checks the string and
 * sets bits digit by digit, and toHexString reads them back in the same order. clone round-trips
 * through both methods, so the two must keep the same bit order.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

import java.util.BitSet;

public final class ScheduleBitSet extends BitSet {

    /**
     * Number of bits handled: 96, which gives 96/4 = 24 hex digits.
     */
    private static final int size = 24*4;

    public ScheduleBitSet()
    {
        super(size);
    }

    /**
     * Always reports 96, unlike BitSet.length, which returns the highest set bit plus one; loops
     * bounded by length() therefore visit every slot, including trailing clear bits.
     */
    @Override
    public int length() {
        return size;
    }

    /**
     * Reads only bits 0 to 95, so any bit set at a higher index is left out of the string.
     */
    public final String toHexString()
    {
        StringBuilder result= new StringBuilder("");
        boolean[] b = new boolean[4];
        for(int i=0;i< size/4;i++)
        {
            b[0]= get(i*4);
            b[1]= get(i*4+1);
            b[2]= get(i*4+2);
            b[3]= get(i*4+3);
            // The nested branches read the four bits as a binary number in which b[0] is worth 8
            // and b[3] is worth 1. Example: true,false,true,false takes the else branch at b[1]
            // and appends a (8+2=10).
            if(b[0])
            {
                if(b[1])
                {
                    if(b[2])
                    {
                        if(b[3])
                        {
                            result.append("f");
                        }
                        else
                        {
                            result.append("e");
                        }
                    }
                    else
                    {
                        if(b[3])
                        {
                            result.append("d");
                        }
                        else
                        {
                            result.append("c");
                        }
                    }
                }
                else
                {
                    if(b[2])
                    {
                        if(b[3])
                        {
                            result.append("b");
                        }
                        else
                        {
                            result.append("a");
                        }
                    }
                    else
                    {
                        if(b[3])
                        {
                            result.append("9");
                        }
                        else
                        {
                            result.append("8");
                        }
                    }
                }
            }
            else
            {
                if(b[1])
                {
                    if(b[2])
                    {
                        if(b[3])
                        {
                            result.append("7");
                        }
                        else
                        {
                            result.append("6");
                        }
                    }
                    else
                    {
                        if(b[3])
                        {
                            result.append("5");
                        }
                        else
                        {
                            result.append("4");
                        }
                    }
                }
                else
                {
                    if(b[2])
                    {
                        if(b[3])
                        {
                            result.append("3");
                        }
                        else
                        {
                            result.append("2");
                        }
                    }
                    else
                    {
                        if(b[3])
                        {
                            result.append("1");
                        }
                        else
                        {
                            result.append("0");
                        }
                    }
                }
            }
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return toHexString();
    }

    @Nullable
    public static ScheduleBitSet TryParse(String value){
        try{
            return Parse(value);
        }catch (Exception ex){
            return null;
        }
    }

    @NonNull
    public static ScheduleBitSet Parse(String value){
        // Null or empty input throws IllegalArgumentException.
        if(StringUtil.IsNullOrEmpty(value))
            throw new IllegalArgumentException(value);
        char[] chars;
        // Lower-casing first lets upper-case digits reach the lower-case case labels below.
        value = value.toLowerCase();
        // The input must be exactly 24 characters long; 23 or 25 digits throw RuntimeException.
        if (!StringUtil.ContainsOnly(value, "1234567890abcdef".toCharArray()) || value.length()!=size/4)
            throw new RuntimeException("value does not seem to be pretty formatted: " + value);
        chars = value.toCharArray();

        ScheduleBitSet result = new ScheduleBitSet();

        for (int i = 0; i < size/4; i++) {
            // Mirrors toHexString: each digit sets the bits of its binary value, with offset i*4
            // worth 8 and i*4+3 worth 1. '0' leaves the group clear, since the new set starts
            // empty.
            switch (chars[i]) {
                case '0':
                    //"0"
                    break;
                case '1':
                    //"1"
                    result.set(i * 4 + 3, true);
                    break;
                case '2':
                    //"2"
                    result.set(i * 4 + 2, true);
                    break;
                case '3':
                    //"3"
                    result.set(i * 4 + 2, true);
                    result.set(i * 4 + 3, true);
                    break;
                case '4':
                    //"4"
                    result.set(i * 4 + 1, true);
                    break;
                case '5':
                    //"5"
                    result.set(i * 4 + 1, true);
                    result.set(i * 4 + 3, true);
                    break;
                case '6':
                    //"6"
                    result.set(i * 4 + 1, true);
                    result.set(i * 4 + 2, true);
                    break;
                case '7':
                    //"7"
                    result.set(i * 4 + 1, true);
                    result.set(i * 4 + 2, true);
                    result.set(i * 4 + 3, true);
                    break;
                case '8':
                    //"8"
                    result.set(i * 4, true);
                    break;
                case '9':
                    //"9"
                    result.set(i * 4, true);
                    result.set(i * 4 + 3, true);
                    break;
                // Example: 'a' = 1010 sets offsets 0 and 2 of the group.
                case 'a':
                    result.set(i * 4, true);
                    result.set(i * 4 + 2, true);
                    break;
                case 'b':
                    result.set(i * 4, true);
                    result.set(i * 4 + 2, true);
                    result.set(i * 4 + 3, true);
                    break;
                case 'c':
                    result.set(i * 4, true);
                    result.set(i * 4 + 1, true);
                    break;
                case 'd':
                    result.set(i * 4, true);
                    result.set(i * 4 + 1, true);
                    result.set(i * 4 + 3, true);
                    break;
                case 'e':
                    result.set(i * 4, true);
                    result.set(i * 4 + 1, true);
                    result.set(i * 4 + 2, true);
                    break;
                case 'f':
                    result.set(i * 4, true);
                    result.set(i * 4 + 1, true);
                    result.set(i * 4 + 2, true);
                    result.set(i * 4 + 3, true);
                    break;
            }
        }
        return result;
    }

    @Override
    public Object clone(){
        return Parse(toHexString());
    }
}
