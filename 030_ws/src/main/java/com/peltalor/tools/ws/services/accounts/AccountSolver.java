/*
 * Answers an AccountQuery with the full display names of the session's trader accounts. The names
 * keep the order of the reference-data list. The query's contents are not read.
 */
package com.peltalor.tools.ws.services.accounts;

import com.peltalor.api.Session;
import com.peltalor.api.TraderAccount;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.ListModel;

public class AccountSolver extends XSolver {
	private Session session;


	public AccountSolver( Session session ) {
		this.session = session;
	}

	public XReply execute( XQuery query ) throws RuntimeException {

		ListModel accountModel = session.getRefDataManager().getTraderAccounts();
		AccountReply reply = new AccountReply();
		// The array is sized from the model first, so an empty model gives an empty array rather
		// than null.
		reply.accounts = new String[ accountModel.getSize() ];



		for( int i = 0; i < accountModel.getSize(); i++ ) {
			reply.accounts[ i ] = ( ( TraderAccount )accountModel.getElementAt( i ) ).getFullDisplayName();
		}

		return reply;
	}

	public Class getHandledQueryClass() {
		return com.peltalor.tools.ws.services.accounts.AccountQuery.class;
	}

	public Class[] getHandledReplyClasses() {
		return new Class[]{AccountReply.class};
	}
}
