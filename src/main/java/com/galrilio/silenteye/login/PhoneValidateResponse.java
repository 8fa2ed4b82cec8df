/*
 * A plain holder for a phone number, its country code and a validity flag; isValid is false until
 * setValid is called. OTPVerifyActivity fills one from its intent and compares it with the one
 * LoginUtility.isPhoneNumberValidate returns.
 */
package com.galrilio.silenteye.login;

public class PhoneValidateResponse {
    private String Phone;
    private String Code;
    private boolean isValid;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }
}
