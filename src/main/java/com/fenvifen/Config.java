/*
 * Lists the department ids that SDK.setDepartId accepts; init appends the three constants to the
 * shared static list that the check scans.
 */
package com.fenvifen;

import java.util.ArrayList;
import java.util.List;

public class Config {

    public static final String DEPART_ALL  	= "";
    public static final String DEPART_EVCALL  	= "EVCALL";
    public static final String DEPART_MENGJIN  	= "mjnsyh";

    public final static List<String> DEPART_LIST		= new ArrayList<>();

    static void init(){
        DEPART_LIST.add(DEPART_ALL);
        DEPART_LIST.add(DEPART_EVCALL);
        DEPART_LIST.add(DEPART_MENGJIN);
    }


}
