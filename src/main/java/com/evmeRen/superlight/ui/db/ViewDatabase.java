/*
 * Reference-counted singleton that keeps the list of DataEntry records in a private file and
 * creates overlay views from those records. sync reconciles local entries with a fixed list of
 * built-in view names. It then starts a background task that gathers plugin package names, either
 * from a check file or from the installed applications. The task sends those names through a
 * WeakHandler whose callback, onMessage, creates or refreshes plugin entries. Built-in views are
 * made by reflection from their class name, and plugins as PluginView. Changes are written back
 * through persist, usually on a new thread.
 */
package com.evmeRen.superlight.ui.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Message;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.views.AdditionalLights;
import com.evmeRen.superlight.views.BaseOverlayView;
import com.evmeRen.superlight.views.ColorLight;
import com.evmeRen.superlight.views.LEDLight;
import com.evmeRen.superlight.views.MorseCode;
import com.evmeRen.superlight.views.PluginView;
import com.evmeRen.superlight.views.ScreenLight;
import com.evmeRen.superlight.views.StrobeLight;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ViewDatabase implements MessageCallback {
	private static ViewDatabase instance;
	/**
	 * Incremented by each getInstance call and decremented by release; the instance is dropped
	 * when the count reaches zero.
	 */
	private static int refCount = 0;
	private static final String packageName;
	/**
	 * Simple class names of the built-in views. They are joined with packageName, the package of
	 * ScreenLight, when loading by reflection.
	 */
	private static final String[] viewNames;
	private ArrayList entries;
	WeakHandler handler;
	/**
	 * Written by the background tasks and read through isSyncing; volatile makes those writes
	 * visible across threads.
	 */
	volatile boolean syncing;

	static {
		viewNames = new String[] { LEDLight.class.getSimpleName(), ScreenLight.class.getSimpleName(),
				AdditionalLights.class.getSimpleName(), StrobeLight.class.getSimpleName(),
				MorseCode.class.getSimpleName(), ColorLight.class.getSimpleName() };
		packageName = ScreenLight.class.getPackage().getName();
	}

	/**
	 * Reads the list serialized in views_db. A missing, unreadable or wrongly typed file leaves an
	 * empty list.
	 */
	private ViewDatabase(Context context) {
		ObjectInputStream ois;

		ois = null;
		try {
			entries = (ArrayList) (ois = new ObjectInputStream(context.openFileInput("views_db"))).readObject();
		} catch (Exception ex) {
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (Exception ex0) {
				}
		}

		if (entries == null)
			entries = new ArrayList();
	}

	/**
	 * Turns a token into a class in the built-in views' package; for example, "LEDLight" becomes
	 * that package name plus ".LEDLight". Any lookup or construction failure yields null.
	 */
	private static BaseOverlayView loadViewByName(OverlayHostLayout uiHost, String token) {
		BaseOverlayView receiver = null;
		try {
			receiver = instantiateView(uiHost, Class.forName(ViewDatabase.packageName + '.' + token));
		} catch (Exception ex) {
		}

		return receiver;
	}

	/**
	 * Calls the public constructor that takes only an OverlayHostLayout. A missing or failing
	 * constructor, or a class that is not a BaseOverlayView, makes the result null.
	 */
	public static BaseOverlayView instantiateView(OverlayHostLayout uiHost, Class receiverType) {
		BaseOverlayView receiver;

		receiver = null;
		try {
			receiver = (BaseOverlayView) receiverType.getConstructor(new Class[] { OverlayHostLayout.class })
					.newInstance(new Object[] { uiHost });
		} catch (Exception ex) {
		}
		return receiver;
	}

	private static BaseOverlayView createPluginView(OverlayHostLayout uiHost, String refName) {
		return new PluginView(uiHost, refName);
	}

	private static BaseOverlayView resolveViewForEntry(OverlayHostLayout uiHost, DataEntry entry) {
		BaseOverlayView view;

		// A local view is loaded only when isRestricted returns false; otherwise the result is
		// null.
		if (entry.isLocal()) {
			view = null;
			if (!entry.isRestricted(uiHost.getContext()))
				view = loadViewByName(uiHost, entry.getRefName());
		} else
			view = createPluginView(uiHost, entry.getRefName());

		return view;
	}

	private DataEntry createEntry(Context ctx, String ref, boolean local, int availability, BaseOverlayView view,
			int iconRes, int version, String name, int nameRes, String lang, boolean remote, int screen, int type,
			String marketId, String marketWebId) {
		DataEntry entry = new DataEntry();

		// setSource must come first, because refreshIcon branches on isLocal and names the icon
		// file from refName. The new entry is added to the list but not persisted; callers call
		// persist.
		entry.setSource(local, ref, availability, version);
		entry.refreshIcon(ctx, iconRes, view, screen, remote);
		entry.setDisplayInfo(name, nameRes, lang, type, marketId, marketWebId);
		entries.add(entry);

		return entry;
	}

	/**
	 * Returns the default locale's language code, for example "en", or null if there is no default
	 * locale.
	 */
	private static String currentLanguage() {
		Locale loc = Locale.getDefault();
		return loc == null ? null : loc.getLanguage();
	}

	/**
	 * Detaches only views whose init state is 2; views in any other state are left alone.
	 */
	public static void finishView(BaseOverlayView v) {
		if (v != null && v.getInitState() == 2)
			v.onDetach(v.getContainer(false));
	}

	/**
	 * Each call should be paired with release. The context is used only when the instance is
	 * created, so later contexts are ignored.
	 */
	public static ViewDatabase getInstance(Context context) {
		refCount++;

		if (instance == null)
			instance = new ViewDatabase(context);

		return instance;
	}

	/**
	 * Extra releases clamp the count at zero. For example, after two getInstance calls, two
	 * releases clear the instance and a third release leaves the count at 0.
	 */
	public static void release() {
		if (--refCount <= 0) {
			refCount = 0;
			instance = null;
		}
	}

	/**
	 * An unreadable check file is treated as empty and overwritten. A name already present causes
	 * no write.
	 */
	public static void addCheckedPackage(Context context, String packageName) {
		ArrayList list;
		ObjectOutputStream oos;

		list = loadCheckList(context);
		if (list == null)
			list = new ArrayList();

		if (!list.contains(packageName)) {
			list.add(packageName);
			oos = null;

			try {
				(oos = new ObjectOutputStream(context.openFileOutput("views_db_check", Context.MODE_PRIVATE)))
						.writeObject(list);
			} catch (Exception ex) {
			} finally {
				if (oos != null)
					try {
						oos.close();
					} catch (Exception ex0) {
					}
			}
		}
	}

	/**
	 * Returns null when the file is missing or unreadable; callers treat null as an empty list.
	 */
	static ArrayList loadCheckList(Context context) {
		ArrayList list;
		ObjectInputStream ois;

		list = null;
		ois = null;

		try {
			list = (ArrayList) (ois = new ObjectInputStream(context.openFileInput("views_db_check"))).readObject();
		} catch (Exception ex) {
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (Exception ex0) {
				}
		}

		return list;
	}

	/**
	 * synchronized so a SaveEntriesTask and a direct save cannot interleave their writes to
	 * views_db.
	 */
	synchronized void saveEntries(Context context, ArrayList list) {
		ObjectOutputStream oos;

		oos = null;

		try {
			oos = new ObjectOutputStream(context.openFileOutput("views_db", Context.MODE_PRIVATE));
			oos.writeObject(list);
		} catch (Exception ex) {
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (Exception ex0) {
				}
		}
	}

	/**
	 * Keeps the installed applications whose package names pass the same prefix test as
	 * isPluginPackage. If at least one is found, the names go to onMessage; otherwise syncing is
	 * cleared here.
	 */
	static void scanInstalledPackages(ViewDatabase viewDb, OverlayHostLayout uiHost) {
		Context context;
		List applications;
		ArrayList names;
		String packageName;
		Message message;

		context = uiHost.getContext();
		applications = context.getPackageManager().getInstalledApplications(0);
		names = new ArrayList();

		for (Iterator iterator = applications.iterator(); iterator.hasNext();)
			if ((packageName = ((ApplicationInfo) iterator.next()).packageName)
					.startsWith("com.evmeRen.superlight"))
				names.add(packageName);

		// Removed whether or not any plugin was found, so the scan result replaces any queued
		// check list.
		context.deleteFile("views_db_check");
		if (names.size() > 0) {
			message = Message.obtain();
			message.obj = new Object[] { uiHost, names };
			viewDb.handler.sendMessage(message);
		} else
			viewDb.syncing = false;
	}

	/**
	 * Tries entries in list order. It returns the first unrestricted entry with availability 2
	 * whose resolved view also reports state 2, and null if none qualifies.
	 */
	public final BaseOverlayView findStartupView(OverlayHostLayout uiHost) {
		Context context;
		BaseOverlayView view = null;

		context = uiHost.getContext();

		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			DataEntry entry;
			if ((entry = (DataEntry) iterator.next()).getAvailability() == 2 && !entry.isRestricted(context)) {
				view = resolveViewForEntry(uiHost, entry);
				if (view.getCurrentState() == 2)
					return view;
			}
		}

		return null;
	}

	/**
	 * Looks up an existing entry first. It creates a plugin entry only for an unknown plugin name,
	 * and saves that icon on the calling thread because remote is false.
	 */
	public final BaseOverlayView getView(OverlayHostLayout uiHost, String entryName) {
		return openView(uiHost, entryName, false, false);
	}

	/**
	 * For a plugin entry, the icon file is deleted on its own thread. The removal from the list is
	 * not persisted here.
	 */
	public final void removeEntry(Context context, DataEntry entry) {
		entry.removeIconFileAsync(context);
		entries.remove(entry);
	}

	/**
	 * With asyncSave, the live entries list is handed to a new thread; otherwise it is written on
	 * the calling thread.
	 */
	public final void persist(Context context, boolean asyncSave) {
		if (asyncSave) {
			new Thread(new SaveEntriesTask(this, context, entries)).start();
		} else {
			saveEntries(context, entries);
		}
	}

	@Override
	public final void onMessage(Message message, int requestCode) {
		DataEntry entry = null;
		if (entries != null) {
			Object payload[] = (Object[]) message.obj;
			OverlayHostLayout uiHost = (OverlayHostLayout) payload[0];
			ArrayList names = (ArrayList) payload[1];

			for (String entryRef : (ArrayList<String>) names) {
				BaseOverlayView view = null;

				entry = findEntry(entryRef);
				if (entry == null)
					finishView(openView(uiHost, entryRef, true, true));
				else if (entry.getAvailability() == 1) {
					if ((view = createPluginView(uiHost, entryRef)) != null)
						updateEntry(view, entry);
					finishView(view);
					continue;
				}
				BaseOverlayView.sendPluginUpdate(uiHost.getContext(), entryRef,
						BaseOverlayView.showPluginIcons(uiHost.getContext()));
			}
			syncing = false;
		}
	}

	public final boolean isSyncing() {
		return syncing;
	}

	/**
	 * If no entry matches the view's name, updateEntry receives null and does nothing.
	 */
	public final void syncView(BaseOverlayView v) {
		updateEntry(v, findEntry(v.getViewName()));
	}

	/**
	 * Local entries only track availability. Plugin entries are rewritten when the language, state
	 * or version changed, and otherwise only re-save an icon whose status is 2.
	 */
	private void updateEntry(BaseOverlayView view, DataEntry entry) {
		boolean changed;
		int currentState;
		int viewVersion;
		String oldLang;
		String newLang;
		Context context;

		changed = false;

		if (entry != null) {
			currentState = view.getCurrentState();
			context = view.getContext();
			if (entry.isLocal()) {
				if (entry.getAvailability() != currentState) {
					entry.setAvailabilityAndVersion(currentState, entry.getVersion());
					persist(context, true);
				}
			} else {
				viewVersion = view.getVersionCode();

				oldLang = entry.getLang();
				newLang = currentLanguage();

				// True when exactly one language is null or the two differ, for example "en"
				// against "de", or null against "en". Two nulls count as unchanged.
				changed = (oldLang != null && newLang != null && !oldLang.equals(newLang))
						|| (oldLang == null && newLang != null) || (oldLang != null && newLang == null);

				if (!changed && entry.getAvailability() == currentState && entry.getVersion() == viewVersion) {
					// With nothing changed, the icon is re-saved in the background only when the
					// last loadIcon could not read it (status 2). The layout density is passed as
					// the screen id for getBitmapDrawable.
					if (entry.getIconStatus() == 2)
						entry.refreshIcon(context, 0, view, view.getLayoutHelper().getDensity(), true);
				} else {
					entry.setAvailabilityAndVersion(currentState, viewVersion);
					entry.refreshIcon(context, 0, view, view.getLayoutHelper().getDensity(), true);
					entry.setDisplayInfo(view.getTitle(), 0, newLang, view.getStoreId(), view.getStoreAppId(),
							view.getStoreSlug());
					persist(context, true);
				}
			}
		}
	}

	/**
	 * withinHandler skips the lookup, so the name is handled as new. A plugin name gets a
	 * PluginView, and an entry is added only for states 2, 3 or 7; other states return the view
	 * without an entry. An unknown non-plugin name returns null.
	 */
	private BaseOverlayView openView(OverlayHostLayout uiHost, String entryName, boolean withinHandler,
			boolean remote) {
		DataEntry entry = null;
		BaseOverlayView view = null;

		if (!withinHandler)
			entry = findEntry(entryName);

		if (entry != null) {
			view = resolveViewForEntry(uiHost, entry);
		} else if (isPluginPackage(entryName)) {
			view = createPluginView(uiHost, entryName);

			int availability;
			availability = view.getCurrentState();
			switch (availability) {
			case 2:
			case 3:
			case 7:
				Context context = uiHost.getContext();
				createEntry(context, entryName, false, availability, view, 0, view.getVersionCode(), view.getTitle(), 0,
						currentLanguage(), remote, uiHost.getDrawableHelper().getDensity(), view.getStoreId(),
						view.getStoreAppId(), view.getStoreSlug());
				persist(context, true);
				break;
			}
		}

		return view;
	}

	public static boolean isPluginPackage(String packageName) {
		return packageName.startsWith("com.evmeRen.superlight");
	}

	/**
	 * Takes the short path only when entries exist and vdb_sync is already set, so the first run
	 * or an empty list always gets the full reconcile.
	 */
	public final void sync(OverlayHostLayout uiHost) {
		Context context;
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		int appVersion;
		String[] tokens;
		boolean needsSave, found;
		int n;
		DataEntry entry;
		BaseOverlayView view;
		String refName;

		context = uiHost.getContext();

		prefs = PrefsHelper.getPreferences(context);
		if (entries.size() != 0 && prefs.getBoolean("vdb_sync", false)) {
			// Assigned before the thread starts, because LoadCheckTask sends through this handler.
			handler = new WeakHandler(this);
			new Thread(new LoadCheckTask(this, uiHost)).start();
		} else {
			ed = prefs.edit();
			ed.putBoolean("vdb_sync", true);
			PrefsHelper.applyEditor(ed);

			appVersion = AndroidUtils.getAppVersionCode(context);
			// A copy, so matched names can be set to null without touching the static array. Names
			// still non-null afterwards have no entry yet.
			tokens = viewNames.clone();
			needsSave = false;

			// Refresh built-in entries after an app update; drop local entries whose view no longer exists
			if (entries.size() > 0) {
				for (int i = 0; i < entries.size(); ++i) {
					entry = (DataEntry) entries.get(i);
					if (entry.isLocal()) {
						if (tokens.length > 0) {
							found = false;
							refName = entry.getRefName();
							for (int j = 0; j < tokens.length; ++j) {
								if (tokens[j] == null || !tokens[j].equals(refName)) {
									continue;
								}

								tokens[j] = null;
								found = true;
								// The view is loaded to refresh state, icon, title and store
								// fields only when the stored version differs from the app's
								// version code.
								if (appVersion != entry.getVersion()) {
									view = loadViewByName(uiHost, refName);

									entry.setAvailabilityAndVersion(view.getCurrentState(), appVersion);
									// A null view is enough here, because a local refreshIcon only
									// stores the resource id.
									entry.refreshIcon(context, view.getIconResId(), null, 0, false);
									entry.setDisplayInfo(view.getTitle(), view.getTitleResId(), null, view.getStoreId(),
											view.getStoreAppId(), view.getStoreSlug());

									needsSave = true;
									finishView(view);
								}
								break;
							}

							if (!found) {
								removeEntry(context, entry);
								needsSave = true;
								// Steps back because removing the entry shifted the next one into
								// index i. removeEntry starts no icon deletion for local entries.
								--i;
							}
						}
					}
				}
			}

			// Built-in views not yet in the database
			if (tokens.length > 0) {
				for (n = 0; n < tokens.length; ++n) {
					refName = tokens[n];
					if (refName == null) {
						continue;
					}
					view = loadViewByName(uiHost, refName);
					// New built-in entries get an icon resource id and a null view, so no icon
					// file is written.
					createEntry(context, refName, true, view.getCurrentState(), null,
							view.getIconResId(), appVersion, view.getTitle(), view.getTitleResId(), null, true, 0,
							view.getStoreId(), view.getStoreAppId(), view.getStoreSlug());
					finishView(view);
					needsSave = true;
				}
			}

			if (needsSave)
				persist(context, true);

			// Set before the scan thread starts so isSyncing reports true at once. The handler
			// must exist before scanInstalledPackages sends through it.
			syncing = true;
			handler = new WeakHandler(this);
			new Thread(new ScanInstalledTask(this, uiHost)).start();
		}
	}

	/**
	 * Returns true only when the entry exists and the flag actually changes; only then is the list
	 * saved in the background.
	 */
	public final boolean setEntryMarked(Context context, String refName, boolean marked) {
		DataEntry entry;

		if ((entry = findEntry(refName)) != null && entry.isMarked() != marked) {
			entry.setMarked(marked);
			persist(context, true);
			return true;
		}
		return false;
	}

	/**
	 * Linear search that returns the first entry whose refName matches; refName must not be null,
	 * since equals is called on it.
	 */
	public final DataEntry findEntry(String refName) {
		DataEntry entry;
		Iterator iterator;

		for (iterator = entries.iterator(); iterator.hasNext();)
			if (refName.equals((entry = (DataEntry) iterator.next()).getRefName()))
				return entry;

		return null;
	}

	/**
	 * Equivalent to persist(context, true).
	 */
	public final void saveAsync(Context context) {
		persist(context, true);
	}

	/**
	 * Returns the live list rather than a copy, so callers' changes affect what persist writes.
	 */
	public final ArrayList getEntries() {
		return entries;
	}

}
