/*
 * Given a location, requests nearby advertisements on the IO scheduler and handles the result on
 * the main thread, where a non-empty list is published on the event bus under code 1012; errors
 * only print a stack trace.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.location.Location
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.AdvertisementWrapper
import kr.jalvavia.flier_customer_android.utils.EventBus

object NearbyAdvertisementLoader : (Location) -> Unit {
    override fun invoke(location: Location) {
        // 해당 지점에 근접해 있는 광고 리스트를 불러온다.
        ApiManager.apiService.getNearByAdvertisementMainMap(location.latitude, location.longitude, 0, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AdvertisementConsumer, ThrowablePrintConsumer)
    }

    /**
     * Skips publishing when the list is empty, so subscribers to 1012 only ever receive wrappers
     * that hold advertisements.
     */
    private object AdvertisementConsumer : Consumer<AdvertisementWrapper> {
        override fun accept(wrapper: AdvertisementWrapper) {
            if (wrapper.advList.isNotEmpty()) {
                EventBus.publish(1012, wrapper)
            }
        }
    }
}
