/*
 * Drives the plugin view through SWT: it opens a host shell with two configured servers and finds
 * each server's group by child position. Then it clicks the buttons by sending selection events
 * and reads the status text. The confirmation dialog opened by Disconnect is answered with mouse
 * events posted by a timer. A second server with only an address checks the error for missing
 * parameters.
 */
package org.vallatia.bdcc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.vallatia.bdcc.BotTestSupport.startHost;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class PluginViewTest
{
	private Display display;

	@Test
	public void statusConnectAndDisconnectPerServer() throws Exception
	{
		display = new Display();
		// Server 2 gets only an address, with no nickname or channel, so its client lacks
		// parameters.
		Shell shell = startHost("viewbot", "#viewtest", "BDCC IRC Server 2=127.0.0.1").openShell(display);
		// The view is the control of the shell's first tab, and its children are the server groups
		// in order.
		Composite view = (Composite)((TabFolder)shell.getChildren()[0]).getItem(0).getControl();
		Composite first = (Composite)view.getChildren()[0];
		Composite second = (Composite)view.getChildren()[1];
		assertTrue(waitFor(first, "Connected", 20000));

		// x=220 lies left of the middle of the 640-pixel shell, which is Cancel.
		answerNextDialog(220);
		// Child 2 of the group is the Disconnect button.
		click(first, 2);
		// Waiting 1.5 s without seeing "Disconnected" shows that Cancel left the connection up.
		assertFalse("Cancel keeps the connection", waitFor(first, "Disconnected", 1500));
		// x=420 lies right of the middle, which is OK.
		answerNextDialog(420);
		click(first, 2);
		assertTrue(waitFor(first, "Disconnected from server\n", 20000));
		Thread.sleep(500); // a Connect within the same moment races the client's own reconnect attempt
		// Child 1 is the Connect button.
		click(first, 1);
		assertTrue(waitFor(first, "Disconnected from server\nConnected to server\n", 20000));

		click(second, 1);
		// Connect on the second server fails and reports the missing parameters.
		assertTrue(waitFor(second, "Missing necessary parameter when connect to irc server.\n", 20000));
		display.dispose();
	}

	private String text(Composite group)
	{
		return ((Text)group.getChildren()[0]).getText();
	}

	private void click(Composite group, int button)
	{
		((Button)group.getChildren()[button]).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Clicks a button of the dialog that the next click opens: it stands centered on the 640x480
	 * shell, Cancel left of the middle, OK right of it.
	 */
	private void answerNextDialog(int x)
	{
		// The timer fires while the dialog's own event loop runs, 1.5 s after it is set, so the
		// dialog is open by then.
		display.timerExec(1500, () -> {
			Event event = new Event();
			event.type = SWT.MouseMove;
			event.x = x;
			event.y = 275;
			// The pointer moves to the button first, so the press and release land on it.
			display.post(event);
			event.type = SWT.MouseDown;
			event.button = 1;
			display.post(event);
			event.type = SWT.MouseUp;
			display.post(event);
		});
	}

	/** Runs the event loop until the group's status text holds the part, or the time is up. */
	private boolean waitFor(Composite group, String part, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while(!text(group).contains(part) && System.currentTimeMillis() < end)
		{
			// The empty timer wakes display.sleep every 100 ms, so the time limit is checked even
			// when no events arrive.
			display.timerExec(100, () -> {});
			if(!display.readAndDispatch())
				display.sleep();
		}
		return text(group).contains(part);
	}
}
