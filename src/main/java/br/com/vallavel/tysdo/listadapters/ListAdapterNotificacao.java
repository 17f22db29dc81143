package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.Notification_item;

/**
 * Infinite-scroll adapter over notification entries. Row views and page loading are both delegated to
 * NotificationNewPageListener.
 */
public class ListAdapterNotificacao extends ListAdapterEntries<Notification_item> {

	public static abstract class NotificationNewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterNotificacao(Context context, NotificationNewPageListener listener) {
		super(context, listener);
	}
}
