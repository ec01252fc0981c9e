/*
 * Builds retry policies for a RestClient from seven six-value range tables read from config when
 * the factory is constructed. createScheme either recodes the current policy or replaces it
 * through createPolicy.
 */
package com.lanrerex.http;

import com.lanrerex.auth.IntRangeTable;
import com.lanrerex.auth.PolicyFactory;
import com.lanrerex.auth.RetryPolicy;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class RetrySchemeFactory extends PolicyFactory
{

	public RetrySchemeFactory( RestClient restclient )
	{
		owner = restclient;
		policies = new IntRangeTable[7];
		for( int i = 0; i < 7; i++ )
		{
			int ai[] = new int[6];
			int j = i * 6;
			for( int k = 0; k < 3; k++ )
			{
				int l = k * 2 + j;
				// Table i reads keys 6160+i*6 up to 6165+i*6, falling back to the inherited
				// defaults; e.g. i=2, k=1 gives l=14, so keys 6174 and 6175 fill ai[2] and ai[3].
				ai[k * 2] = owner.networkHelper.getInt( 6160 + l, 0, defaults[l] );
				ai[k * 2 + 1] = owner.networkHelper.getInt( 6160 + l + 1, 0, defaults[l + 1] );
			}

			policies[i] = new IntRangeTable( ai );
		}

	}

	@Override
	protected final RetryPolicy createPolicy( int resultCode )
	{
		RetryPolicy retryPolicy = null;
		if( policies != null && policies.length >= 7 )
		{
			retryPolicy = super.createPolicy( resultCode );
			// Codes the base factory leaves unmapped get table 0 for 1203 and table 6 for 1205;
			// any other code asserts and yields null.
			if( retryPolicy == null )
				switch( resultCode )
				{
				default:
					DebugLog.assertCondition( false );
					break;

				case 1203:
					retryPolicy = new RetryPolicy( resultCode, policies[0], false );
					break;

				case 1205:
					retryPolicy = new RetryPolicy( resultCode, policies[6], false );
					break;
				}
		}
		return retryPolicy;
	}

	public final RetryPolicy createScheme( RetryPolicy retryPolicy1, int i )
	{
		DebugLog.assertCondition( true );
		int j = 0;
		if( retryPolicy1 != null )
			j = getCodeClass( retryPolicy1.code );
		int k = getCodeClass( i );
		if( j == 0 && k == 0 )
		{
			j = retryPolicy1 != null ? retryPolicy1.code : 0;
			k = i;
		}
		// Because && binds tighter than ||, a code-class change replaces the policy only while its
		// state is 0; code 0 then clears it.
		if( retryPolicy1 == null || retryPolicy1.getState() == -1 || j != k && retryPolicy1.getState() == 0 || ( ( retryPolicy1 instanceof ErrorResult ) ) && ( ( ErrorResult )retryPolicy1 ).resultCode != 0 )
		{
			if( i != 0 )
				retryPolicy1 = createPolicy( i );
			else
				retryPolicy1 = null;
		}
		else if( !( retryPolicy1 instanceof ErrorResult ) || ( ( ErrorResult )retryPolicy1 ).resultCode == 0 )
			retryPolicy1.setCode( i );
		return retryPolicy1;
	}

	final RestClient owner;
}
