/*
 * Backs the shop detail screen with nested helpers: a binding action that fills gold, label, time
 * and period text into an item view, a click listener that records a call tap and opens the phone
 * dialer, and two Rx error consumers that log throwables. The binding action and listener keep the
 * activity and an AdvertisementDetail given at construction and call back into the activity for
 * the gold icon, the phone check, toasts, permissions and starting the dialer.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import io.reactivex.functions.Consumer
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.AdvertisementDetail
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.ToastUtils

@Suppress("UNUSED")
class ShopDetailActivity : BaseActivity() {
    /**
     * Expects the tokens in the order gold, label, time; only the first three are read.
     */
    class LayoutBindingAction(
        private val activity: ShopDetailActivity,
        private val goldGoldAndTimeTokens: List<String>,
        private val detailedAdvertisement: AdvertisementDetail,
        private val showPeriodMessage: Boolean
    ) : (View) -> Unit {
        override fun invoke(itemView: View) {

            fun setGoldAndTime(gold: String?, label: String?, time: String?) {
                val textViewGold = itemView.findViewById<TextView>(R.id.textView_hot_gold_time_gold)
                val textViewLabel = itemView.findViewById<TextView>(R.id.textView_hot_gold_time_label)
                val textViewTime = itemView.findViewById<TextView>(R.id.textView_hot_gold_time)

                // A parsable gold value gets grouping separators, so "12000" shows as "12,000"; if
                // parsing throws, the unformatted first token is shown instead.
                textViewGold.text = if (gold != null) {
                    try {
                        val goldValue = gold.toInt()
                        String.format("%,d", goldValue)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        goldGoldAndTimeTokens[0]
                    }
                } else {
                    null
                }

                textViewLabel.text = label
                textViewTime.text = time
            }

            activity.updateGoldIcon(detailedAdvertisement)

            // With fewer than three tokens, gold and label are set to null and the advertisement's
            // remaining-time message fills the time view.
            if (goldGoldAndTimeTokens.size >= 3) {
                setGoldAndTime(
                    goldGoldAndTimeTokens[0],
                    goldGoldAndTimeTokens[1],
                    goldGoldAndTimeTokens[2]
                )
            } else {
                setGoldAndTime(null, null, detailedAdvertisement.remainTimeMessage)
            }

            if (showPeriodMessage) {
                val textViewPeriodMessage = itemView.findViewById<TextView>(R.id.textView_period_message)
                // A blank message hides the view with GONE; a non-blank one only sets the text and
                // leaves visibility as it is.
                if (detailedAdvertisement.periodMessage.isBlank()) {
                    textViewPeriodMessage.visibility = View.GONE
                } else {
                    textViewPeriodMessage.text = detailedAdvertisement.periodMessage
                }
            }

        }
    }

    class CallButtonClickListener(
        private val activity: ShopDetailActivity,
        private val detailedAdvertisement: AdvertisementDetail
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AnalyticsTracker.getInstance(activity).track("업체상세_전화")

            // Returning here means no permission request is made for a shop without a phone
            // number.
            if (!activity.isPhoneAvailable) {
                activity.showToast("아직 전화번호가 등록되지 않은 매장이에요", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return
            }

            val permissions = listOf(Manifest.permission.CALL_PHONE)

            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            val dialShop = {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${detailedAdvertisement.phoneNumber}"))
                activity.startActivity(intent)
            }

            // Both the granted and the denied outcome open the dialer.
            val successCallback: (List<String>) -> Unit = { dialShop() }

            val errorCallback: (List<String>) -> Unit = { dialShop() }

            activity.checkPermissions(permissions, successCallback, errorCallback)
        }
    }

    object ErrorLogConsumerAlt : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.localizedMessage != null) {
                Log.e("jdoe", t.localizedMessage!!)
            }

            t.printStackTrace()
        }
    }

    /**
     * Behaves the same as ErrorLogConsumerAlt: the null check guards the non-null assertion, and
     * the stack trace is printed either way.
     */
    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.localizedMessage != null) {
                Log.e("jdoe", t.localizedMessage!!)
            }

            t.printStackTrace()
        }
    }
}
