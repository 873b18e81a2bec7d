// Stand-in for the RT printer/scale SDK (not served by any registry): reads the scale's frames.
// A weight frame is one ASCII line of five fields in any order, separated by spaces or commas:
// "stable=0|1 overload=0|1 plus=0|1 weight=N dots=N" (weight unsigned, in 10^-dots units; plus
// gives the sign). A version reply is any 11-byte line.
package com.rt.printerlibrary.utils;

import com.rt.printerlibrary.bean.ScaleBean;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ScaleUtils {

    private static final ScaleUtils instance = new ScaleUtils();

    public static ScaleUtils getInstance() {
        return instance;
    }

    public String parseVersion(byte[] frame) {
        return new String(frame, StandardCharsets.US_ASCII).trim();
    }

    /**
     * Null when the frame is not a weight frame.
     */
    public ScaleBean parseWeight(byte[] frame) {
        Map<String, Integer> fields = new HashMap<>();
        for (String field : new String(frame, StandardCharsets.US_ASCII).trim().split("[\\s,]+")) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                return null;
            }
            try {
                fields.put(field.substring(0, eq), Integer.parseInt(field.substring(eq + 1)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Integer stable = fields.get("stable");
        Integer overload = fields.get("overload");
        Integer plus = fields.get("plus");
        Integer weight = fields.get("weight");
        Integer dots = fields.get("dots");
        if (fields.size() != 5 || !isFlag(stable) || !isFlag(overload) || !isFlag(plus)
                || weight == null || weight < 0 || dots == null || dots < 0 || dots > 6) {
            return null;
        }
        return new ScaleBean(stable, overload, plus == 1, weight, dots);
    }

    private static boolean isFlag(Integer value) {
        return value != null && (value == 0 || value == 1);
    }
}
