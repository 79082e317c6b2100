package com.welnotix.android.activity.mobile.room

 class RoomConstant {
     /**
      * Members are plain vals rather than const, so Java callers read them through Companion
      * getters.
      */
     companion object {

         val CODE_ONE = 1
         val CODE_ZERO = 0
         val PUBLIC_CHAT_TAG = "PUBLIC_CHAT"
         val STAR_CHAT_TAG = "STAR_CHAT"
         val CODE_NINE = 9
         val CODE_SIX = 6
         val CODE_SEVEN = 7
         val CODE_EIGHT = 8
         val CODE_TEN = 10
         val CODE_NINETY_NINE = 99
         val CODE_LONG = 499L
         val MAX_LONG = Long.MAX_VALUE
     }
}
