/*
 * Lombok data holder for a user account, plus a response type carrying one account and a request
 * type holding login and password-change fields, whose accessors, equals, hashCode and toString
 * Lombok generates.
 */
package com.jalvavia.rsi.vo;

import com.jalvavia.rsi.remote.Response;

import java.util.Date;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class AccountData {
    Long userId;
    String authKey;
    String username;
    String fullname;
    String tempPasswd;
    String companyName;
    String email;
    String phone;
    String status;
    Date createdDate;
    Date updatedDate;
    Date lastLoggedInDate;

    public static class AccountResponse extends Response<AccountData> {

    }

    @EqualsAndHashCode
    @Data
    public static class AccountRequest {
        String apiKey;
        UUID deviceUuid;
        Long userId;
        String username;
        String password;
        String newPasswd;
    }
}
