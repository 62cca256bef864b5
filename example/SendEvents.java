/*
 * Builds a login, a search and a document-view event, each marked with the PEI source and user 1,
 * and hands each to UTEvent.utSendEvent in turn, after a single UTEvent.setConfig call made before
 * any send.
 */
import com.lansadex.usagetracker.openusage.DocViewEvent;
import com.lansadex.usagetracker.openusage.LoginEvent;
import com.lansadex.usagetracker.openusage.SearchEvent;
import com.lansadex.usagetracker.openusage.UTEvent;

/**
 * Sends a login, a search and a document view event over the portal message bus.
 */
public class SendEvents
{
	public static void main(String[] args)
	{
		// Runs once, before the first utSendEvent, so all three sends below happen after this
		// configuration call.
		UTEvent.setConfig(true, "localhost", true);

		LoginEvent login = new LoginEvent();
		login.setEventSource(UTEvent.UT_SOURCE_PEI);
		login.setUserId(1);
		// Only the login event is given a timestamp and a client address here; the search and
		// document-view events are sent without them.
		login.setTimestamp(System.currentTimeMillis());
		login.setClientAddress("127.0.0.1");
		UTEvent.utSendEvent(login);

		SearchEvent search = new SearchEvent();
		search.setEventSource(UTEvent.UT_SOURCE_PEI);
		search.setUserId(1);
		search.setSearchString("quarterly report");
		search.setTotalMatches(12);
		UTEvent.utSendEvent(search);

		DocViewEvent docView = new DocViewEvent();
		docView.setEventSource(UTEvent.UT_SOURCE_PEI);
		docView.setUserId(1);
		docView.setDocId(42);
		docView.setQueryId("q-1");
		UTEvent.utSendEvent(docView);
	}
}
