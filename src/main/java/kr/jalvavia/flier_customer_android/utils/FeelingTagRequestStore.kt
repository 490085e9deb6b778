/*
 * Keeps a per-user queue of FeelingTagRequest objects as one JSON array string in a
 * SharedPreferences file named "user_" plus the user id. RequestQueue does every change as a full
 * read, modify and rewrite of that string, matching entries by equals. getInstance creates a new
 * store each time, so instances share no memory; they share only the preferences file with the
 * same name. Writes use apply, which updates the in-memory preferences at once, so a read right
 * after a write sees the new list.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.models.FeelingTagRequest
import kr.jalvavia.flier_customer_android.models.UserInfo

import org.json.JSONArray

class FeelingTagRequestStore private constructor(private val user: UserInfo) {
    /**
     * The preferences file is opened on first access, not at construction.
     */
    val sharedPreferences: SharedPreferences by lazy {
        FlierApplication.instance.getSharedPreferences("user_" + user.id, Context.MODE_PRIVATE)
    }

    companion object {
        fun getInstance(user: UserInfo): FeelingTagRequestStore {
            return FeelingTagRequestStore(user)
        }
    }

    inner class RequestQueue {

        init {
            Log.d("Dana", "Class init")
        }

        private val storageKey = "missing_feeling_tag_requests"

        /**
         * Merges the given requests into the saved list. An entry equal to a saved one only
         * replaces that entry's tags, and all others are appended. Example: saved [A(tags x)] plus
         * new [A(tags y), B] gives [A(tags y), B]. Equal entries within the new list also
         * collapse, because each append is checked by later ones.
         */
        private fun saveRequests(requests: List<FeelingTagRequest>): Boolean {
            try {
                val savedList = mutableListOf<FeelingTagRequest>()
                savedList.addAll(getRequests())

                requests.forEach { newRequest ->
                    // 중복되는 아이디가 있는가
                    val hasDuplicate = run {
                        savedList.forEach { savedRequest ->
                            if (newRequest == savedRequest) {
                                savedRequest.tags = newRequest.tags
                                return@run true
                            }
                        }

                        false
                    }

                    if (hasDuplicate) {
                        Log.d("Dana", "Exclude equals object: $newRequest")
                    } else {
                        savedList.add(newRequest)
                    }
                }

                sharedPreferences.edit()
                        .putString(storageKey, Gson().toJson(savedList))
                        .apply()

                Log.d("Dana", "Request appended!!\nTotal requests count: ${savedList.size}")
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        private fun clearRequests(): Boolean {
            try {
                sharedPreferences.edit().remove(storageKey).apply()
                Log.d("Dana", "All request has cleared")

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * 요청 리스트를 대체함.
         */
        private fun resetRequests(requests: List<FeelingTagRequest>): Boolean {
            // Clearing first makes saveRequests read an empty list, so the stored list becomes
            // exactly the given one, with equal entries merged.
            return clearRequests() && saveRequests(requests)
        }

        /**
         * Replaces each saved entry that equals a given request with the given object. Given
         * requests that are not already saved are dropped and never added. return@forEachIndexed
         * moves on to the next saved index after the first match.
         */
        private fun updateExisting(requests: List<FeelingTagRequest>): Boolean {
            try {
                val savedList = mutableListOf<FeelingTagRequest>()
                savedList.addAll(getRequests())

                savedList.forEachIndexed { index, request ->
                    requests.forEach { newRequest ->
                        if (request == newRequest) {
                            savedList[index] = newRequest
                            return@forEachIndexed
                        }
                    }
                }

                return resetRequests(savedList)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        fun addRequest(request: FeelingTagRequest): Boolean {
            return saveRequests(listOf(request))
        }

        fun getRequests(): List<FeelingTagRequest> {
            try {
                // A missing key reads as an empty JSON array; any parse failure also yields an
                // empty list.
                val requestStr = sharedPreferences.getString(storageKey, JSONArray().toString())

                return Gson().fromJson<List<FeelingTagRequest>>(requestStr, object : TypeToken<List<FeelingTagRequest>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return listOf()
        }

        fun removeRequest(request: FeelingTagRequest): Boolean {
            return removeRequests(listOf(request))
        }

        /**
         * Keeps every saved entry not equal to one of the given requests and rewrites the store
         * with them. The logged count is the difference in size before and after.
         */
        fun removeRequests(requests: List<FeelingTagRequest>): Boolean {
            try {
                val requestStr = sharedPreferences.getString(storageKey, JSONArray().toString())
                val requestList = Gson().fromJson<List<FeelingTagRequest>>(requestStr, object : TypeToken<List<FeelingTagRequest>>() {}.type)
                val targetList = mutableListOf<FeelingTagRequest>()

                requestList.forEach { request ->
                    if ( !requests.contains(request)) {
                        targetList.add(request)
                    }
                }

                resetRequests(targetList)
                Log.d("Dana", "Remove request complete\nRemoved request count: ${requestList.size - targetList.size}")

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        fun updateRequest(request: FeelingTagRequest): Boolean {
            return updateExisting(listOf(request))
        }
    }

}
