/*
 * Plain data holder with only public fields and no methods, so callers read and write every value
 * directly, including replacing the permission id list.
 */
package com.obreria.models.network;

import java.util.ArrayList;

public class AuthorizationModel {
    public String id;

    /**
     * 注册码的使用生效日期
     */
    public int effectiveDate;


    public boolean isPermanent;
    public ArrayList<String> permissionIds;
    public String elementIds;
    public String machineCode;
    public int touch;
    public String content;
    public String registerCode;
    public int x86Count;
    public int androidCount;

}
