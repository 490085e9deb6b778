/*
 * Supplies the Kakao SDK with its session and application settings: login through all Kakao auth
 * types, individual approval, no webview timer, no secure mode, and saved form data. Each request
 * gets a fresh session config, while the application config is a single object that hands out
 * FlierApplication's application context.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.content.Context
import com.kakao.auth.ApprovalType
import com.kakao.auth.AuthType
import com.kakao.auth.IApplicationConfig
import com.kakao.auth.ISessionConfig
import com.kakao.auth.KakaoAdapter
import kr.jalvavia.flier_customer_android.FlierApplication

class KakaoSdkAdapter : KakaoAdapter()
{
  private class SessionConfigImpl : ISessionConfig
  {
    override fun getAuthTypes(): Array<AuthType> = arrayOf(AuthType.KAKAO_LOGIN_ALL)
    
    override fun isUsingWebviewTimer(): Boolean = false
    
    override fun isSecureMode(): Boolean = false
    
    override fun getApprovalType(): ApprovalType = ApprovalType.INDIVIDUAL
    
    override fun isSaveFormData(): Boolean = true
  }
  
  private object ApplicationConfigImpl : IApplicationConfig
  {
    override fun getApplicationContext(): Context
    {
      return FlierApplication.instance.applicationContext
    }
  }
  
  override fun getSessionConfig(): ISessionConfig
  {
    return SessionConfigImpl()
  }
  
  override fun getApplicationConfig(): IApplicationConfig
  {
    return ApplicationConfigImpl
  }
}
