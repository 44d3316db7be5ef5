/* Stand-in for the game's native engine libraries (fmod, cocos2d, extension, png3ds, war),
   which are not rebuilt here: the build compiles this empty file into each of them so that
   UpdateActivity's System.loadLibrary calls succeed. */
