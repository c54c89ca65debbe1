/*
 * Runs account operations against a native controller on a single worker thread and reports each
 * result by posting a completion to the caller's Handler. Each public method checks its required
 * arguments, then queues a Runnable that calls the matching handle method, so requests run one at
 * a time in submission order. A handle method first calls login(), which lazily creates the native
 * context in _ctxCtrl, then makes one FrontendAccount call and posts either getError() text or
 * null. Query calls pass this object as the callback, so the onCtrl methods fill a temporary list
 * that the handle method then posts.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendAccount;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentCurrencyGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentItemGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentOfferCreateCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentOfferGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentOrderGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlPaymentPriceGetCb;
import com.zentaro.megracloud.jni.FrontendAccountCtrlTagGetCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements the native callback interfaces so that a query such as CtrlTagGet can call back into
 * this object, once per result row, while the call is still running on the worker thread.
 */
public class AccountAccessor implements
	FrontendAccountCtrlTagGetCb,
	FrontendAccountCtrlPaymentItemGetCb,
	FrontendAccountCtrlPaymentCurrencyGetCb,
	FrontendAccountCtrlPaymentPriceGetCb,
	FrontendAccountCtrlPaymentOfferCreateCb,
	FrontendAccountCtrlPaymentOfferGetCb,
	FrontendAccountCtrlPaymentOrderGetCb
{
	/**
	 * Passed to CtrlInit each time a new native context is created.
	 */
	private boolean _production;
	/**
	 * One worker thread, so handle methods never overlap and can share _ctxCtrl and the temp
	 * fields without locking.
	 */
	private ExecutorService _queue;

	/**
	 * Native context handle, where 0 means none; login() creates it on demand and cleanup()
	 * destroys it and resets it to 0.
	 */
	private long _ctxCtrl;
	/**
	 * Stored by handleSetCredentials; while either one is null, login() creates a context but
	 * skips CtrlLogin.
	 */
	private String _username;
	private String _password;
	/**
	 * Result buffers for the onCtrl callbacks; each handler assigns a new list just before its
	 * native query, so rows from an earlier request do not carry over.
	 */
	private ArrayList<AccountTagItem> _tempTagList;
	private ArrayList<AccountPaymentItemItem> _tempPaymentItemList;
	private ArrayList<AccountPaymentCurrencyItem> _tempPaymentCurrencyList;
	private ArrayList<AccountPaymentPriceItem> _tempPaymentPriceList;
	/**
	 * Written by onCtrlPaymentOfferCreate and reset to 0 before each create, so 0 is reported if
	 * the callback does not run.
	 */
	private int _tempPaymentOfferId;
	private ArrayList<AccountPaymentOfferItem> _tempPaymentOfferList;
	private ArrayList<AccountPaymentOrderItem> _tempPaymentOrderList;

	/**
	 * Creates no native context; the first queued request does that through login().
	 */
	public AccountAccessor(boolean production)
	{
		_production = production;
		_queue = Executors.newSingleThreadExecutor();

		_ctxCtrl = 0;
		_username = null;
		_password = null;
		_tempTagList = null;
		_tempPaymentItemList = null;
		_tempPaymentCurrencyList = null;
		_tempPaymentPriceList = null;
		_tempPaymentOfferId = 0;
		_tempPaymentOfferList = null;
		_tempPaymentOrderList = null;
	}

	/**
	 * Shuts the queue down and waits for requests already queued to finish before cleanup(), so
	 * the context is not destroyed while a handler is using it.
	 */
	@Override
	protected void finalize()
	{
        _queue.shutdown();
        try
        {
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

		cleanup();
	}

	/**
	 * getClass() throws NullPointerException on a null argument here on the caller's thread,
	 * before anything is queued; newsletter is a primitive and needs no check. Any exception
	 * thrown inside the handler is swallowed, and in that case no completion is posted.
	 */
	public void register(String brand, String username, String password, String mail, String language, boolean newsletter, Handler target, AccountRegisterCompletion completion)
	{
		brand.getClass();
		username.getClass();
		password.getClass();
		mail.getClass();
		language.getClass();
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handleRegister(brand, username, password, mail, language, newsletter, target, completion); } catch(Exception ex) { }
			}
		});
	}

	/**
	 * Only records the pair on the worker thread; no login happens until the next request, and
	 * requests queued after this one see the new pair.
	 */
	public void setCredentials(String username, String password)
	{
		username.getClass();
		password.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				handleSetCredentials(username, password);
			}
		});
	}

	/**
	 * Always forces a fresh context and login, even if a context already exists, because
	 * handleLogin calls cleanup() first.
	 */
	public void login(Handler target, AccountLoginCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				handleLogin(target, completion);
			}
		});
	}

	public void logout(Handler target, AccountLogoutCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				handleLogout(target, completion);
			}
		});
	}

	public void tagSet(String group, String name, String value, Handler target, AccountTagSetCompletion completion)
	{
		group.getClass();
		name.getClass();
		value.getClass();
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handleTagSet(group, name, value, target, completion); } catch(Exception ex) { }
			}
		});
	}

	/**
	 * The two filters are not checked and may be null; they go to the native call unchanged.
	 */
	public void tagGet(String filterByGroup, String filterByName, Handler target, AccountTagGetCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handleTagGet(filterByGroup, filterByName, target, completion); } catch(Exception ex) { }
			}
		});
	}

	public void tagDelete(String group, String name, Handler target, AccountTagDeleteCompletion completion)
	{
		group.getClass();
		name.getClass();
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handleTagDelete(group, name, target, completion); } catch(Exception ex) { }
			}
		});
	}

	public void paymentItemGet(Handler target, AccountPaymentItemGetCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentItemGet(target, completion); } catch(Exception ex) { }
			}
		});
	}

	public void paymentCurrencyGet(Handler target, AccountPaymentCurrencyGetCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentCurrencyGet(target, completion); } catch(Exception ex) { }
			}
		});
	}

	public void paymentPriceGet(String filterByItemIdentifier, String filterByCurrencySymbol, Handler target, AccountPaymentPriceGetCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentPriceGet(filterByItemIdentifier, filterByCurrencySymbol, target, completion); } catch(Exception ex) { }
			}
		});
	}

	/**
	 * The four int terms are passed to CtrlPaymentOfferCreate without checks.
	 */
	public void paymentOfferCreate(String itemIdentifier, String currencySymbol, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, Handler target, AccountPaymentOfferCreateCompletion completion)
	{
		itemIdentifier.getClass();
		currencySymbol.getClass();
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentOfferCreate(itemIdentifier, currencySymbol, lengthQuantity, lengthUnit, renewalQuantity, renewalUnit, target, completion); } catch(Exception ex) { }
			}
		});
	}

	public void paymentOfferCancel(int offerId, Handler target, AccountPaymentOfferCancelCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentOfferCancel(offerId, target, completion); } catch(Exception ex) { }
			}
		});
	}

	/**
	 * The filters may be null and are passed to the native call unchanged.
	 */
	public void paymentOfferGet(Integer filterById, String filterByTokenCharge, String filterByTokenPayment, Handler target, AccountPaymentOfferGetCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentOfferGet(filterById, filterByTokenCharge, filterByTokenPayment, target, completion); } catch(Exception ex) { }
			}
		});
	}

	public void paymentOrderGet(Integer filterByOfferId, Handler target, AccountPaymentOrderGetCompletion completion)
	{
		target.getClass();
		completion.getClass();
		_queue.submit(new Runnable()
		{
			@Override public void run()
			{
				try { handlePaymentOrderGet(filterByOfferId, target, completion); } catch(Exception ex) { }
			}
		});
	}

	/**
	 * Follows the pattern that every handler after it repeats: first login(), then one native
	 * call, and exactly one posted completion on each path. The completion runs on the Handler's
	 * thread, never on the worker.
	 */
	private void handleRegister(String brand, String username, String password, String mail, String language, boolean newsletter, Handler handler, final AccountRegisterCompletion completion)
	{
		if(!login())
		{
			// The error is read before cleanup(), because once _ctxCtrl is 0 getError can only
			// return "Unknown error".
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onRegisterCompletion(error);
				}
			});
			// Destroys a context that failed to log in, so the next request runs CtrlInit and
			// CtrlLogin again instead of reusing it.
			cleanup();
			return;
		}

		if(!FrontendAccount.CtrlRegister(_ctxCtrl, brand, username, password, mail, language, newsletter))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onRegisterCompletion(error);
				}
			});
			// After a failed operation the context is kept, so later requests reuse it without
			// logging in again.
			return;
		}

		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onRegisterCompletion(null);
			}
		});
	}

	/**
	 * Unchanged credentials keep the current context. Any change destroys it so that the next
	 * login() signs in with the new pair. The first call always stores its pair, because
	 * equals(null) is false.
	 */
	private void handleSetCredentials(String username, String password)
	{
		if(username.equals(_username) && password.equals(_password))
			return;

		cleanup();
		_username = username;
		_password = password;
	}

	private void handleLogin(Handler handler, final AccountLoginCompletion completion)
	{
		// Without this cleanup, login() would see a live context and return true without calling
		// CtrlLogin.
		cleanup();

		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onLoginCompletion(error);
				}
			});
			cleanup();
			return;
		}

		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onLoginCompletion(null);
			}
		});
	}

	private void handleLogout(Handler handler, final AccountLogoutCompletion completion)
	{
		// Logout only destroys the context; the credentials stay stored, so the next request logs
		// in again. The completion always receives null.
		cleanup();
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onLogoutCompletion(null);
			}
		});
	}

	private void handleTagSet(String group, String name, String value, Handler handler, final AccountTagSetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onTagSetCompletion(error);
				}
			});
			cleanup();
			return;
		}

		if(!FrontendAccount.CtrlTagSet(_ctxCtrl, group, name, value))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onTagSetCompletion(error);
				}
			});
			return;
		}

		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onTagSetCompletion(null);
			}
		});
	}

	private void handleTagGet(String filterByGroup, String filterByName, Handler handler, final AccountTagGetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onTagGetCompletion(error, null);
				}
			});
			cleanup();
			return;
		}

		// A new list is assigned before the call, and onCtrlTagGet appends to it while CtrlTagGet
		// runs. If the call returns true, whatever the list holds at that point is posted, which
		// may be an empty list.
		_tempTagList = new ArrayList<AccountTagItem>();
		if(!FrontendAccount.CtrlTagGet(_ctxCtrl, filterByGroup, filterByName, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onTagGetCompletion(error, null);
				}
			});
			return;
		}

		// Captured into a final local for the posted Runnable. A later query assigns a new list
		// instead of clearing this one, so the posted list is not changed afterwards.
		final ArrayList<AccountTagItem> tagList = _tempTagList;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onTagGetCompletion(null, tagList);
			}
		});
	}

	private void handleTagDelete(String group, String name, Handler handler, final AccountTagDeleteCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onTagDeleteCompletion(error);
				}
			});
			cleanup();
			return;
		}

		if(!FrontendAccount.CtrlTagDelete(_ctxCtrl, group, name))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onTagDeleteCompletion(error);
				}
			});
			return;
		}

		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onTagDeleteCompletion(null);
			}
		});
	}

	private void handlePaymentItemGet(Handler handler, final AccountPaymentItemGetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentItemGetCompletion(error, null);
				}
			});
			cleanup();
			return;
		}

		// Same collect-then-post pattern as handleTagGet, filled by onCtrlPaymentItemGet.
		_tempPaymentItemList = new ArrayList<AccountPaymentItemItem>();
		if(!FrontendAccount.CtrlPaymentItemGet(_ctxCtrl, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentItemGetCompletion(error, null);
				}
			});
			return;
		}

		final ArrayList<AccountPaymentItemItem> itemList = _tempPaymentItemList;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentItemGetCompletion(null, itemList);
			}
		});
	}

	private void handlePaymentCurrencyGet(Handler handler, final AccountPaymentCurrencyGetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentCurrencyGetCompletion(error, null);
				}
			});
			cleanup();
			return;
		}

		// Filled by onCtrlPaymentCurrencyGet during the call.
		_tempPaymentCurrencyList = new ArrayList<AccountPaymentCurrencyItem>();
		if(!FrontendAccount.CtrlPaymentCurrencyGet(_ctxCtrl, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentCurrencyGetCompletion(error, null);
				}
			});
			return;
		}

		final ArrayList<AccountPaymentCurrencyItem> currencyList = _tempPaymentCurrencyList;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentCurrencyGetCompletion(null, currencyList);
			}
		});
	}

	private void handlePaymentPriceGet(String filterByItemIdentifier, String filterByCurrencySymbol, Handler handler, final AccountPaymentPriceGetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentPriceGetCompletion(error, null);
				}
			});
			cleanup();
			return;
		}

		// Filled by onCtrlPaymentPriceGet during the call; null filters pass through unchanged.
		_tempPaymentPriceList = new ArrayList<AccountPaymentPriceItem>();
		if(!FrontendAccount.CtrlPaymentPriceGet(_ctxCtrl, filterByItemIdentifier, filterByCurrencySymbol, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentPriceGetCompletion(error, null);
				}
			});
			return;
		}

		final ArrayList<AccountPaymentPriceItem> priceList = _tempPaymentPriceList;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentPriceGetCompletion(null, priceList);
			}
		});
	}

	private void handlePaymentOfferCreate(String itemIdentifier, String currencySymbol, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, Handler handler, final AccountPaymentOfferCreateCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					// On any failure the offer id reported is 0.
					completion.onPaymentOfferCreateCompletion(error, 0);
				}
			});
			cleanup();
			return;
		}

		// Reset so that a success with no onCtrlPaymentOfferCreate callback reports 0 instead of
		// an id left over from an earlier create.
		_tempPaymentOfferId = 0;
		if(!FrontendAccount.CtrlPaymentOfferCreate(_ctxCtrl, itemIdentifier, currencySymbol, lengthQuantity, lengthUnit, renewalQuantity, renewalUnit, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOfferCreateCompletion(error, 0);
				}
			});
			return;
		}

		final int offerId = _tempPaymentOfferId;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentOfferCreateCompletion(null, offerId);
			}
		});
	}

	private void handlePaymentOfferCancel(int offerId, Handler handler, final AccountPaymentOfferCancelCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOfferCancelCompletion(error);
				}
			});
			cleanup();
			return;
		}

		// Cancels by id only; nothing here checks that the id came from an earlier create.
		if(!FrontendAccount.CtrlPaymentOfferCancel(_ctxCtrl, offerId))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOfferCancelCompletion(error);
				}
			});
			return;
		}

		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentOfferCancelCompletion(null);
			}
		});
	}

	private void handlePaymentOfferGet(Integer filterById, String filterByTokenCharge, String filterByTokenPayment, Handler handler, final AccountPaymentOfferGetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOfferGetCompletion(error, null);
				}
			});
			cleanup();
			return;
		}

		// Filled by onCtrlPaymentOfferGet during the call.
		_tempPaymentOfferList = new ArrayList<AccountPaymentOfferItem>();
		if(!FrontendAccount.CtrlPaymentOfferGet(_ctxCtrl, filterById, filterByTokenCharge, filterByTokenPayment, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOfferGetCompletion(error, null);
				}
			});
			return;
		}

		final ArrayList<AccountPaymentOfferItem> offerList = _tempPaymentOfferList;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentOfferGetCompletion(null, offerList);
			}
		});
	}

	private void handlePaymentOrderGet(Integer filterByOfferId, Handler handler, final AccountPaymentOrderGetCompletion completion)
	{
		if(!login())
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOrderGetCompletion(error, null);
				}
			});
			cleanup();
			return;
		}

		// Filled by onCtrlPaymentOrderGet during the call.
		_tempPaymentOrderList = new ArrayList<AccountPaymentOrderItem>();
		if(!FrontendAccount.CtrlPaymentOrderGet(_ctxCtrl, filterByOfferId, this))
		{
			final String error = getError();
			handler.post(new Runnable()
			{
				@Override public void run()
				{
					completion.onPaymentOrderGetCompletion(error, null);
				}
			});
			return;
		}

		final ArrayList<AccountPaymentOrderItem> orderList = _tempPaymentOrderList;
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				completion.onPaymentOrderGetCompletion(null, orderList);
			}
		});
	}

	/**
	 * Can be called repeatedly: when _ctxCtrl is already 0, it only resets the field.
	 */
	private void cleanup()
	{
		if(_ctxCtrl != 0)
		{
			FrontendAccount.CtrlDestroy(_ctxCtrl);
		}

		_ctxCtrl = 0;
	}

	/**
	 * Does work only when no context exists. If one exists, it returns true at once without
	 * checking whether it is logged in. It returns false if CtrlInit yields 0 or CtrlLogin fails.
	 * In the second case _ctxCtrl stays set, which is why callers run cleanup() after a failed
	 * login.
	 */
	private boolean login()
	{
		if(_ctxCtrl == 0)
		{
			_ctxCtrl = FrontendAccount.CtrlInit(_production);
			if(_ctxCtrl == 0)
				return false;

			if(_username != null && _password != null)
			{
				if(!FrontendAccount.CtrlLogin(_ctxCtrl, _username, _password))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * A missing context, or a null or empty native message, gives "Unknown error".
	 */
	private String getError()
	{
		if(_ctxCtrl != 0)
		{
			String error = FrontendAccount.CtrlError(_ctxCtrl);
			if(error != null && error.length() > 0)
				return error;
		}
		return "Unknown error";
	}

	/**
	 * dateCreated and dateModified are received but not stored in the item.
	 */
	@Override public void onCtrlTagGet(String group, String name, String value, long dateCreated, long dateModified)
	{
		_tempTagList.add(new AccountTagItem(group, name, value));
	}

	@Override public void onCtrlPaymentItemGet(String identifier, String description, int chargingMode)
	{
		_tempPaymentItemList.add(new AccountPaymentItemItem(identifier, description, chargingMode));
	}

	@Override public void onCtrlPaymentCurrencyGet(String symbol, String name)
	{
		_tempPaymentCurrencyList.add(new AccountPaymentCurrencyItem(symbol, name));
	}

	@Override public void onCtrlPaymentPriceGet(String itemIdentifier, String currencySymbol, int amount, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, long dateFrom, long dateTo)
	{
		_tempPaymentPriceList.add(new AccountPaymentPriceItem(itemIdentifier, currencySymbol, amount, lengthQuantity, lengthUnit, renewalQuantity, renewalUnit, dateFrom, dateTo));
	}

	/**
	 * Only the last id reported during the create call is kept.
	 */
	@Override public void onCtrlPaymentOfferCreate(int offerId)
	{
		_tempPaymentOfferId = offerId;
	}

	@Override public void onCtrlPaymentOfferGet(int id, String itemIdentifier, String currencySymbol, int priceAmount, int priceLengthQuantity, int priceLengthUnit, int priceRenewalQuantity, int priceRenewalUnit, String tokenCharge, String tokenPayment, int state, long dateCreated)
	{
		_tempPaymentOfferList.add(new AccountPaymentOfferItem(id, itemIdentifier, currencySymbol, priceAmount, priceLengthQuantity, priceLengthUnit, priceRenewalQuantity, priceRenewalUnit, tokenCharge, tokenPayment, state, dateCreated));
	}

	/**
	 * dateCreated arrives as an int and is widened to long by the AccountPaymentOrderItem
	 * constructor.
	 */
	@Override public void onCtrlPaymentOrderGet(int id, int type, int dateCreated)
	{
		_tempPaymentOrderList.add(new AccountPaymentOrderItem(id, type, dateCreated));
	}
}
