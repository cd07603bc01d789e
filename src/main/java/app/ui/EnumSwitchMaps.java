/*
 * Builds lookup tables once, at class load, that map enum ordinals to 1-based case numbers for
 * several core view enums. Switches over those enums can then index by ordinal. Each table is
 * sized to its enum's full value count, and any constant not listed keeps 0, which matches no
 * case.
 */
package app.ui;

import local.bwb.core.GrantView;
import local.bwb.core.HwKindView;
import local.bwb.core.JobViewState;
import local.bwb.core.KeyAlgView;
import local.bwb.core.KeyStoreView;
import local.bwb.core.Link;
import local.bwb.core.RefusalView;
import local.bwb.core.SecurityLevel;

public abstract class EnumSwitchMaps {
   /**
    * Indexed by SecurityLevel ordinal: STANDARD gives 1, HIGH 2 and MAXIMUM 3.
    */
   public static final int[] $SwitchMap$local$bwb$core$SecurityLevel;
   /**
    * Indexed by KeyAlgView ordinal: ED25519 gives 1, P256 2, P384 3, ML_DSA65 4 and ML_DSA87 5.
    */
   public static final int[] $SwitchMap$local$bwb$core$KeyAlgView;
   /**
    * Indexed by HwKindView ordinal: TPM gives 1, TEE 2 and STRONG_BOX 3.
    */
   public static final int[] $SwitchMap$local$bwb$core$HwKindView;
   /**
    * Indexed by RefusalView ordinal, from VERSION as 1 through NOT_ADMITTED as 9, in the order
    * assigned below.
    */
   public static final int[] $SwitchMap$local$bwb$core$RefusalView;
   /**
    * Indexed by Link ordinal: OFFLINE gives 1, CONNECTED 2, CONTROLLING 3 and CONTROLLED 4.
    */
   public static final int[] $SwitchMap$local$bwb$core$Link;
   /**
    * Indexed by GrantView ordinal: ASK gives 1, BLOCK 2 and ALWAYS 3.
    */
   public static final int[] $SwitchMap$local$bwb$core$GrantView;
   /**
    * Indexed by JobViewState ordinal: LISTING gives 1, RUNNING 2, WAITING 3, PAUSED 4, ASKING 5,
    * DONE 6 and FAILED 7.
    */
   public static final int[] $SwitchMap$local$bwb$core$JobViewState;

   static {
      int[] is = new int[SecurityLevel.values().length];
      // Every try catches NoSuchFieldError, so a constant absent from its enum at run time leaves
      // its slot at 0 instead of stopping class setup.
      try {
         is[SecurityLevel.STANDARD.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is[SecurityLevel.HIGH.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is[SecurityLevel.MAXIMUM.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$SecurityLevel = is;
      int[] is1 = new int[KeyAlgView.values().length];
      try {
         is1[KeyAlgView.ED25519.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is1[KeyAlgView.P256.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is1[KeyAlgView.P384.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         is1[KeyAlgView.ML_DSA65.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         is1[KeyAlgView.ML_DSA87.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$KeyAlgView = is1;
      int[] is2 = new int[HwKindView.values().length];
      try {
         is2[HwKindView.TPM.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is2[HwKindView.TEE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is2[HwKindView.STRONG_BOX.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$HwKindView = is2;
      int[] is3 = new int[RefusalView.values().length];
      try {
         is3[RefusalView.VERSION.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.IDENTITY.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.KEY_CHANGED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.CLOCK.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.NOT_IN_GROUP.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.REFUSED.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.REMOVED.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.CERT_EXPIRED.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         is3[RefusalView.NOT_ADMITTED.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$RefusalView = is3;
      // The KeyStoreView slots are written by fixed positions 0 and 1 rather than through ordinal().
      int[] is4 = new int[KeyStoreView.values().length];
      try {
         is4[0] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is4[1] = 2;
      } catch (NoSuchFieldError e) {
      }
      int[] is5 = new int[Link.values().length];
      try {
         is5[Link.OFFLINE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is5[Link.CONNECTED.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is5[Link.CONTROLLING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         is5[Link.CONTROLLED.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$Link = is5;
      int[] is6 = new int[GrantView.values().length];
      try {
         is6[GrantView.ASK.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is6[GrantView.BLOCK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is6[GrantView.ALWAYS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$GrantView = is6;
      int[] is7 = new int[JobViewState.values().length];
      try {
         is7[JobViewState.LISTING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         is7[JobViewState.RUNNING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         is7[JobViewState.WAITING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         is7[JobViewState.PAUSED.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         is7[JobViewState.ASKING.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         is7[JobViewState.DONE.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         is7[JobViewState.FAILED.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$local$bwb$core$JobViewState = is7;
   }
}
