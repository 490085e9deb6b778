/*
 * Collects sign-up input, keeping Kakao credentials beside a flag that marks Kakao users.
 */
package kr.jalvavia.flier_customer_android.models

class UserSignUpData {
    //talk user flag
    var isKakaoUser:Boolean = false

    var nickname:String? = "회원"
    var point:Int? = 0
    var kakaoId:String = ""
    var kakaoToken:String = ""
    var kakaoNickname:String = ""
}
