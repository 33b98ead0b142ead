// Stand-in for the UMeng share SDK's UMShareAPI (used here only as a field type).
package com.umeng.socialize;

public class UMShareAPI {
}
