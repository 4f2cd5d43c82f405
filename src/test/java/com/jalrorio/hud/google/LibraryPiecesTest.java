package com.jalrorio.hud.google;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.*;
import android.view.LayoutInflater;
import android.widget.*;
import com.obteria.client.core.dynamic.*;
import io.logging.LogLineWriter;
import io.support.core.lifecycle.LifecycleFragmentDelegate;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** The library pieces: LifecycleFragment, ObjectWrapperStub, LogLineWriter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

	/** A fragment whose delegate comes when the test hands it over. */
	static final class Fragment extends LifecycleFragment {
		/**
		 * The creator is kept so the test can hand the delegate over when it chooses.
		 */
		HudCommands creator;

		@Override
		protected void initDelegate(HudCommands creator) {
			this.creator = creator;
		}
	}

	/** A delegate that notes the calls it gets (onCreate with the saved "k"); its view says "map". */
	static LifecycleFragmentDelegate delegate(List<String> calls) {
		// A dynamic proxy records each call's name. Methods other than onCreateView return null.
		return (LifecycleFragmentDelegate) Proxy.newProxyInstance(LifecycleFragmentDelegate.class.getClassLoader(),
				new Class<?>[] { LifecycleFragmentDelegate.class }, (proxy, m, args) -> {
					String call = m.getName();
					// For onCreate the first argument is the saved Bundle, so its "k" is recorded
					// with the call.
					calls.add(call.equals("onCreate") ? call + " " + ((Bundle) args[0]).getString("k") : call);
					if (!call.equals("onCreateView")) return null;
					// For onCreateView the first argument is the LayoutInflater.
					TextView v = new TextView(((LayoutInflater) args[0]).getContext());
					v.setText("map");
					return v;
				});
	}

	@Test
	public void lifecycleCallsWaitForTheDelegate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		Bundle saved = new Bundle();
		saved.putString("k", "v");
		Fragment f = new Fragment();
		f.onInflate(activity, null, null);
		f.onCreate(saved);
		// This is the fragment's own FrameLayout. The delegate's view is added to it later.
		FrameLayout frame = (FrameLayout) f.createView(inflater, null, null);
		f.onStart();
		f.onResume(); // no delegate yet: queued after the start
		Bundle out = new Bundle();
		f.onSaveInstanceState(out); // no delegate yet: the saved state so far
		assertEquals("v", out.getString("k"));
		List<String> calls = new ArrayList<>();
		// Handing over the delegate replays the queued calls in their original order.
		f.creator.onDelegateReady(delegate(calls));
		assertEquals(List.of("onInflate", "onCreate v", "onCreateView", "onStart", "onResume"), calls);
		// The delegate's view becomes the frame's first child.
		assertEquals("map", ((TextView) frame.getChildAt(0)).getText().toString());
		// With a delegate in place, calls pass straight through with no queueing.
		f.onPause();
		f.onResume();
		assertEquals(List.of("onInflate", "onCreate v", "onCreateView", "onStart", "onResume", "onPause", "onResume"), calls);

		// before the delegate, a pause drops only the queued resume and a stop the start too
		Fragment g = new Fragment();
		// g is never inflated, so no onInflate is expected.
		g.onCreate(saved);
		g.createView(inflater, null, null);
		g.onStart();
		g.onResume();
		g.onPause();
		g.onStop();
		g.onStart();
		g.onResume();
		List<String> later = new ArrayList<>();
		g.creator.onDelegateReady(delegate(later));
		// Only the start and resume that come after the stop survive.
		assertEquals(List.of("onCreate v", "onCreateView", "onStart", "onResume"), later);
	}

	static final class Wrapper extends ObjectWrapperStub {
	}

	@Test
	public void binderWrapperAndLogLines() throws Exception {
		String descriptor = "com.google.android.gms.dynamic.IObjectWrapper";
		Wrapper local = new Wrapper();
		// A local stub is returned as it is, with no proxy.
		assertSame(local, ObjectWrapperStub.asInterface(local));
		assertNull(ObjectWrapperStub.asInterface(null));
		Binder remote = new Binder();
		// A plain Binder gets a proxy that hands back the same binder.
		assertSame(remote, ObjectWrapperStub.asInterface(remote).asBinder()); // a proxy
		Parcel reply = Parcel.obtain();
		assertTrue(local.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
		// The reply must be rewound before the descriptor can be read.
		reply.setDataPosition(0);
		assertEquals(descriptor, reply.readString());

		LogLineWriter log = new LogLineWriter("HUDLOG");
		// The empty line logs nothing. "sec" waits for its newline.
		log.write("first\n\nsec");
		// Offset 2 and length 9 give "ond\nthird", which completes "second" and leaves "third"
		// waiting.
		log.write("xxond\nthird".toCharArray(), 2, 9);
		assertEquals(List.of("first", "second"), logged());
		// Closing flushes the unfinished line.
		log.close();
		assertEquals(List.of("first", "second", "third"), logged());
	}

	static List<String> logged() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("HUDLOG")) out.add(i.msg);
		return out;
	}
}
