package com.galmebex.ccstore;

import android.view.View;

final class SecondBookCaseFragment$49 implements View.OnClickListener
{
	final SecondBookCaseFragment this$0;

	SecondBookCaseFragment$49(SecondBookCaseFragment secondbookcasefragment)
	{
		this.this$0 = secondbookcasefragment;
	}

	/**
	 * A tap on the view this listener is attached to does nothing.
	 */
	@Override
	public final void onClick(View view)
	{
	}
}
