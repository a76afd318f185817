package com.bradavan.dtcloud.discovery;

import java.util.HashMap;

public class KeyValueMessage {
    private HashMap<String, String> fields = new HashMap<>();
    public static KeyValueMessage parse(String string){
        KeyValueMessage message = new KeyValueMessage();
        String [] t0 = string.split("&");
        for (String k0 : t0) {
            String[] t1 = k0.split("\\$");
            message.put(t1[0], t1.length > 1 ? t1[1] : "");
        }
        return message;
    }

    public String getCode(){
        return fields.get("k1");
    }

    public void put(String k1,String v1){
        fields.put(k1,v1);
    }

    public String get(String k1){
        return fields.get(k1);
    }

}
