package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.models.TaskDetailData;

/**
 * Infinite-scroll adapter over TaskDetailData entries, the users who want or did a task. Row views
 * and page loading are both delegated to UsersNewPageListener.
 */
public class ListAdapterUsers extends ListAdapterEntries<TaskDetailData> {

	public static abstract class UsersNewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterUsers(Context context, UsersNewPageListener listener) {
		super(context, listener);
	}
}
