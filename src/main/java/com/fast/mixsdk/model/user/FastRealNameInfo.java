/*
 * Holds two tri-state real-name flags, whether the user is an adult and whether the identity is
 * certificated, each starting at unknown.
 */
package com.fast.mixsdk.model.user;

public class FastRealNameInfo {
    private StateCode adult = StateCode.unknown;
    private StateCode certificated = StateCode.unknown;


    public StateCode getAdult() {
        return adult;
    }

    public void setAdult(StateCode adult) {
        this.adult = adult;
    }

    public StateCode getCertificated() {
        return certificated;
    }

    public void setCertificated(StateCode certificated) {
        this.certificated = certificated;
    }

    /**
     * Maps true to valid and false to invalid for both flags, so an instance built here never
     * holds unknown; getEntity(true, false) gives adult valid and certificated invalid.
     */
    public static FastRealNameInfo getEntity(boolean adult, boolean certificated) {
        FastRealNameInfo info = new FastRealNameInfo();
        info.setAdult(adult ? StateCode.valid : StateCode.invalid);
        info.setCertificated(certificated ? StateCode.valid : StateCode.invalid);
        return info;
    }

    @Override
    public String toString() {
        return "SolmeTixRealNameInfo{" +
                "adult=" + adult +
                ", certificated=" + certificated +
                '}';
    }

    //状态码
    public enum StateCode{

        unknown,
        valid,
        invalid

    }
}
