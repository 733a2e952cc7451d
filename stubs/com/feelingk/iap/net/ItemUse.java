// Stand-in for T store's in-app purchase library (billing, not rebuilt): an item record, no members are read.
package com.feelingk.iap.net;

public class ItemUse
{
}
