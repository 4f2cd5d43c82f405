/*
 * Background task that POSTs to the owner's url and pulls a version string from the response.
 * fetchServerVersion runs off the main thread and returns null when no version line is read.
 * onPostExecute runs on the UI thread: it stores the installed versionName and the server version
 * on the owner. When they differ, it shows an update dialog whose button is handled by
 * UpdateClickListener.
 */
package com.jalrorio.hud.google.update;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jalrorio.hud.google.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

final class VersionCheckTask extends AsyncTask<Void, Void, String>
{
	VersionChecker owner;
	
	VersionCheckTask(VersionChecker vc)
	{
		this.owner = vc;
	}
	
	protected final void onPreExecute()
	{
		super.onPreExecute();
	}
	
	protected final String doInBackground(Void... params)
	{
		return fetchServerVersion();
	}
	
	protected final void onPostExecute(final String rtn)
	{
		if (rtn != null)
		{
			PackageInfo pi = null;
			
			try
			{
				pi = owner.activity.getPackageManager().getPackageInfo(owner.activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			owner.localVersion = pi.versionName;
			owner.serverVersion = rtn;
			new StringBuilder().append("softwareVersion:rtn").append(owner.localVersion).append(":").append(owner.serverVersion);
			if (!owner.localVersion.equals(owner.serverVersion))
			{
				boolean cancelable = false;
				// A server version containing "000" gives a dialog that cannot be dismissed with
				// the back key, leaving only the update button.
				cancelable = (owner.serverVersion.indexOf("000") < 0);
				try
				{
					// Message dialog for update version
					owner.dialogBuilder = new AlertDialog.Builder(owner.activity);
					owner.dialogBuilder.setMessage(owner.activity.getString(R.string.view_dialog_versionCheck_message))
							.setCancelable(cancelable)
							.setPositiveButton(owner.activity.getString(R.string.view_dialog_versionCheck_btn_Positive),
											new UpdateClickListener(this));
					AlertDialog dialog = owner.dialogBuilder.create();
					dialog.setTitle(owner.activity.getString(R.string.view_dialog_versionCheck_tile));
					// If the task was cancelled meanwhile, the dialog is built but never shown.
					if (isCancelled())
						return;
					dialog.show();
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				super.onPostExecute(rtn);
			}
		}
	}
	
	private String fetchServerVersion()
	{
		String returnString = null;
		InputStream responseStream = null;
		
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			
			HttpPost httpPost = new HttpPost(owner.url);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			
			// If any request step throws, responseStream stays null; building the reader below
			// then throws, and that catch leaves returnString null.
			responseStream = response.getEntity().getContent();
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8);
			returnString = null;
			String line;
			
			// Reading stops at the first line containing the key; each earlier line resets
			// returnString to null.
			while ((line = reader.readLine()) != null)
			{
				if ((line.indexOf("softwareVersion")) >= 0)
				{
					new StringBuilder().append("softwareVersion line : ").append(line);
					// The 15-character key plus 3 more characters are skipped, then exactly 8
					// characters are taken. A shorter line throws here, ending the read with
					// returnString still null.
					int versionStart = (line.indexOf("softwareVersion") + 18);
					returnString = line.substring(versionStart, versionStart + 8);
					new StringBuilder().append("softwareVersion returnString : ").append(returnString);
					break;
				} else
				{
					returnString = null;
				}
			}
		} catch (Exception e)
		{
		} finally
		{
			// Closed also after a failed read, so the stream and its connection are let go.
			try
			{
				if (responseStream != null)
					responseStream.close();
			} catch (Exception e)
			{
			}
		}
		
		if (returnString != null)
		{
			return returnString;
		} else
		{
			return null;
		}
	}
	
}
