package com.torrozo.app.update
class UpdateNotificationPublisher(context: android.content.Context) {
    fun createChannel() {}
    fun notifyIfNew(info: AppUpdateInfo) {}
}
