/*
 * Sorts a failed connection into one of three error kinds.
 */
package kr.jalvavia.flier_customer_android.constants

enum class ConnectionProblemType {
    NETWORK_ERROR, // 네트워크 에러, 서비스 인터넷 연결 안될 때
    SERVER_ERROR, // 서버로부터 응답이 돌아왔지만, 성공하지 않았을 때
    UNKNOWN_ERROR // 그외 에러, 원인을 알 수 없음
}
