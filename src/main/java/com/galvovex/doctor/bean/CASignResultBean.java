package com.galvovex.doctor.bean;

import java.util.List;

/**
 * Result JSON of a CA signing call: status "0" is success, uniqueIds the signed items.
 */
public class CASignResultBean {

    public String status;
    public String message;
    public List<String> uniqueIds;
}
