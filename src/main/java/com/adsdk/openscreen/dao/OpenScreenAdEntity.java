/*
 * Holds one open-screen ad response: a status and message, plus an AdResult with an ordered list
 * of AdInfo entries. Each AdInfo carries its creative materials, monitor entries and jump
 * settings. The AdInfo getters read only the first element of adMaterials. They fall back to "" or
 * 0 when that list is empty or its first entry is null. The jump getters fall back the same way
 * when jumpInfo is null.
 */
package com.adsdk.openscreen.dao;

import com.adsdk.openscreen.AdDefine;

import java.util.List;

public class OpenScreenAdEntity {
    public AdResult data;
    public String message;
    public int status;
    /**
     * Declared as a non-static inner class, so each AdResult instance is tied to an enclosing
     * OpenScreenAdEntity.
     */
    public class AdResult {
        public List<AdInfo> adSeq;
        public int count;
        public int totalDuration;
    }
    public static class AdInfo {
        public List<AdMaterials> adMaterials;
        public String adPlaceId;
        public int adProjectId;
        public int adPuttingId;
        public long startTime;
        public long endTime;
        public int adDuration;
        public int supportSkip;
        public int supportSdkLogo;
        public String sdkLogoUrl;
        public String playModel;
        public int minDuration;
        public List<AdMonitor> monitorList;
        public int monitorTime;
        public JumpInfo jumpInfo;

        /**
         * Takes adType from the first material only. An empty list and a list whose first entry is
         * null both give "".
         */
        public String getAdType(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).adType;
            }
            return "";
        }

        /**
         * Compares the first material's adType with AdDefine.PICTURE ignoring case, so any case
         * variant counts as a picture. There is no first material, or it is null, yields false.
         */
        public boolean isPic() {
            boolean isPic = false;
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                isPic = AdDefine.PICTURE.equalsIgnoreCase(adMaterials.get(0).adType);
            }
            return isPic;
        }

        public String getCreativeType(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).creativeType;
            }
            return "";
        }
        public String getFormat(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).format;
            }
            return "";
        }

        public String getMd5(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).md5;
            }
            return "";
        }

        /**
         * Falls back to 0, so a caller cannot tell a missing material from one whose creativeId is
         * 0.
         */
        public int getCreativeId(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).creativeId;
            }
            return 0;
        }

        public String getAdMaterialUrl(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).adMaterialUrl;
            }
            return "";
        }

        /**
         * Size is a long copied from the first material. 0 is returned both when no material
         * exists and when its size is 0.
         */
        public long getSize(){
            if (adMaterials.size() > 0  && adMaterials.get(0) != null){
                return adMaterials.get(0).size;
            }
            return 0;
        }

        /**
         * 0 is returned when jumpInfo is null, the same value a present jumpInfo can carry in
         * jumpStatus.
         */
        public int getJumpStatus(){
            if (jumpInfo != null){
                return jumpInfo.jumpStatus;
            }
            return 0;
        }

        /**
         * Returns jumpInfo's linkValue, which may itself be null. Only a missing jumpInfo gives
         * "".
         */
        public String getLinkValue(){
            if (jumpInfo != null){
                return jumpInfo.linkValue;
            }
            return "";
        }

    }
    public static class JumpInfo{
        public int jumpStatus;
        public String linkType;
        public String linkValue;
        public String packageName;
        public String jumpWarn;
    }

    public static class AdMaterials{
        public int creativeId;
        public String adMaterialUrl;
        public String adType;
        public long size;
        public String creativeType;
        public String format;
        public String md5;
    }

    /**
     * Every field starts as "", so a monitor whose fields are never assigned reads empty strings
     * rather than null.
     */
    public static class AdMonitor{
        public String monitorWay = "";
        public String monitorCode = "";
        public String monitorCodeClick = "";
        public String monitorCompany = "";
        public String monitorUAType = "";
        public String monitorUAValue = "";
    }
}
