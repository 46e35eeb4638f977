/*
 * Plain serializable record of nine public String fields, so name, price, count and advice are all
 * kept as text and start null.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.io.Serializable;

public class MedicineBean implements Serializable {
    public String mMedicineName;
    public String mMedicineType;
    public String mMedicineUnit;
    public String mMedicineCode;
    public String mMedicineDes;
    public String mMedicinePrice;
    public String mMedicineCount;
    public String mDoctorAdvice;
    public String mTakeDescription;
}
