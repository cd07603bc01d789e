/*
 * Rebuilds sign-in library objects from a Parcel, and the kind chosen at construction decides
 * which type both methods produce: 0 gives GoogleSignInAccount, 1 gives GoogleSignInOptions, and
 * any other value gives SignInAccount. Each createFromParcel branch takes an end position from
 * c7.n, then reads tagged fields in a loop while the parcel position is below that end. Each field
 * is stored in a local keyed by its id, and ids it does not recognise go to c7.m. After the loop,
 * c7.h gets the same end value and the collected locals are passed to the library constructor.
 */
package app.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import o2.c7;

public final class SignInCreator implements Parcelable.Creator {

	/**
	 * Fixed at construction; both methods switch on it in the same way, so arrays and objects
	 * always match, e.g. kind 5 falls to default in both and yields SignInAccount.
	 */
	public final int kind;

	public SignInCreator(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object[] newArray(int size) {
		// size goes straight into the array creation, so a negative size throws
		// NegativeArraySizeException.
		switch (kind) {
			case 0:
				return new GoogleSignInAccount[size];
			case 1:
				return new GoogleSignInOptions[size];
			default:
				return new SignInAccount[size];
		}
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		switch (kind) {
			case 0:
				// accountEnd bounds the loop below; the locals start as null, 0 or 0L, so a field
				// missing from the parcel reaches the constructor with that default.
				int accountEnd = c7.n(parcel);
				int accountInt1 = 0;
				String accountString2 = null;
				String accountString3 = null;
				String accountString4 = null;
				String accountString5 = null;
				Uri accountUri = null;
				String accountString7 = null;
				String accountString9 = null;
				ArrayList accountScopes = null;
				String accountString11 = null;
				String accountString12 = null;
				long accountLong8 = 0;
				// Fields may come in any order; if an id repeats, the later value overwrites the
				// earlier one because each case simply assigns its local.
				while (parcel.dataPosition() < accountEnd) {
					// The low 16 bits of the header hold the field id
					int accountHeader = parcel.readInt();
					// The char cast keeps only the low 16 bits, e.g. a header of 0x00200008
					// selects id 8 and is read as the long field.
					switch ((char) accountHeader) {
						case 1:
							accountInt1 = c7.j(parcel, accountHeader);
							break;
						case 2:
							accountString2 = c7.d(parcel, accountHeader);
							break;
						case 3:
							accountString3 = c7.d(parcel, accountHeader);
							break;
						case 4:
							accountString4 = c7.d(parcel, accountHeader);
							break;
						case 5:
							accountString5 = c7.d(parcel, accountHeader);
							break;
						case 6:
							accountUri = (Uri) c7.c(parcel, accountHeader, Uri.CREATOR);
							break;
						case 7:
							accountString7 = c7.d(parcel, accountHeader);
							break;
						case 8:
							accountLong8 = c7.k(parcel, accountHeader);
							break;
						case 9:
							accountString9 = c7.d(parcel, accountHeader);
							break;
						case 10:
							accountScopes = c7.g(parcel, accountHeader, Scope.CREATOR);
							break;
						case 11:
							accountString11 = c7.d(parcel, accountHeader);
							break;
						case 12:
							accountString12 = c7.d(parcel, accountHeader);
							break;
						default:
							// Ids outside 1 to 12 go to c7.m with the full header, and the loop
							// then checks the position against accountEnd again.
							c7.m(parcel, accountHeader);
							break;
					}
				}
				// Called once, after the loop exits, with the same end value that bounded the
				// loop.
				c7.h(parcel, accountEnd);
				// Arguments follow field-id order 1 through 12, so adding an id means adding a
				// local, a case and its slot here.
				return new GoogleSignInAccount(accountInt1, accountString2, accountString3, accountString4, accountString5, accountUri, accountString7,
						accountLong8, accountString9, accountScopes, accountString11, accountString12);
			case 1:
				// The same tagged loop applies to GoogleSignInOptions; ids 4 to 6 are booleans
				// read through c7.i and stay false when absent.
				int optionsEnd = c7.n(parcel);
				ArrayList optionsScopes = null;
				ArrayList optionsList9 = null;
				Account account = null;
				String optionsString7 = null;
				String optionsString8 = null;
				String optionsString10 = null;
				int optionsInt1 = 0;
				boolean optionsFlag4 = false;
				boolean optionsFlag5 = false;
				boolean optionsFlag6 = false;
				while (parcel.dataPosition() < optionsEnd) {
					int optionsHeader = parcel.readInt();
					switch ((char) optionsHeader) {
						case 1:
							optionsInt1 = c7.j(parcel, optionsHeader);
							break;
						case 2:
							optionsScopes = c7.g(parcel, optionsHeader, Scope.CREATOR);
							break;
						case 3:
							account = (Account) c7.c(parcel, optionsHeader, Account.CREATOR);
							break;
						case 4:
							optionsFlag4 = c7.i(parcel, optionsHeader);
							break;
						case 5:
							optionsFlag5 = c7.i(parcel, optionsHeader);
							break;
						case 6:
							optionsFlag6 = c7.i(parcel, optionsHeader);
							break;
						case 7:
							optionsString7 = c7.d(parcel, optionsHeader);
							break;
						case 8:
							optionsString8 = c7.d(parcel, optionsHeader);
							break;
						case 9:
							// Elements of the id-9 list are built with n1.a_2.CREATOR, unlike the
							// Scope list of id 2.
							optionsList9 = c7.g(parcel, optionsHeader, n1.a_2.CREATOR);
							break;
						case 10:
							optionsString10 = c7.d(parcel, optionsHeader);
							break;
						default:
							c7.m(parcel, optionsHeader);
							break;
					}
				}
				c7.h(parcel, optionsEnd);
				// The id-9 list goes through GoogleSignInOptions.c rather than being passed as it
				// is; the other arguments follow id order, with the Account from id 3 in third
				// place.
				return new GoogleSignInOptions(optionsInt1, optionsScopes, account,
						optionsFlag4, optionsFlag5, optionsFlag6, optionsString7, optionsString8,
						GoogleSignInOptions.c(optionsList9), optionsString10);
			default:
				int signInEnd = c7.n(parcel);
				// Unlike the other branches, the two strings start as empty strings rather than
				// null, so a missing id 4 or 8 never yields null, while a missing account stays
				// null.
				String signInString4 = "";
				GoogleSignInAccount googleSignInAccount = null;
				String signInString8 = "";
				while (parcel.dataPosition() < signInEnd) {
					int signInHeader = parcel.readInt();
					char signInField = (char) signInHeader;
					// Ids 4 and 7 are tested first; every other id except 8 goes to c7.m, so id 8
					// is handled only in the final else, e.g. id 5 goes to c7.m and id 8 is read
					// as a string.
					if (signInField == 4) {
						signInString4 = c7.d(parcel, signInHeader);
					} else if (signInField == 7) {
						googleSignInAccount = (GoogleSignInAccount) c7.c(parcel, signInHeader, GoogleSignInAccount.CREATOR);
					} else if (signInField != 8) {
						c7.m(parcel, signInHeader);
					} else {
						signInString8 = c7.d(parcel, signInHeader);
					}
				}
				// As in the other branches, the end check runs once after the loop and before the
				// object is built.
				c7.h(parcel, signInEnd);
				return new SignInAccount(signInString4, googleSignInAccount, signInString8);
		}
	}
}
