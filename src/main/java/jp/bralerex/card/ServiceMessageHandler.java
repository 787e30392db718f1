/*
 * Lets clients of OneSpeakService register and unregister: message code 1 adds msg.replyTo to the
 * service's clients, 2 removes it, and other codes go to Handler's default handling.
 */
package jp.bralerex.card;

import android.os.Handler;
import android.os.Message;

/**
 * ServiceMessageHandler(Messengerインスタンスを生成するのに必要なHandler. サービスからのインスタンス生成と, それに対する処理を定義.)
 */
public class ServiceMessageHandler extends Handler {
	final OneSpeakService service;

	public ServiceMessageHandler(OneSpeakService oneSpeakService) {
		this.service = oneSpeakService;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 1:登録, 2:解除
		case 1:
			service.clients.add(msg.replyTo);
			break;
		case 2:
			service.clients.remove(msg.replyTo);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
