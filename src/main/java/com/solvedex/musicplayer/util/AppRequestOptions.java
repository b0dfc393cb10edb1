/*
 * RequestOptions subclass that keeps its own type through chained calls: each overridden base
 * method forwards to a public typed method that calls the superclass version and casts the result
 * to AppRequestOptions. The class is final and declares no constructor, so only the default one
 * exists. Every cast succeeds only when the superclass returns an AppRequestOptions; otherwise
 * ClassCastException is thrown.
 */
package com.solvedex.musicplayer.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

// Request options whose chained calls return this type.
@SuppressWarnings("unused")
public final class AppRequestOptions extends RequestOptions implements Cloneable {
  /**
   * The copy methods return the matching superclass results cast; the overrides e through k at the
   * end forward to them.
   */
  public AppRequestOptions copyE() {
    return (AppRequestOptions) super.e();
  }
  public AppRequestOptions copyF() {
    return (AppRequestOptions) super.f();
  }
  public AppRequestOptions copyG() {
    return (AppRequestOptions) super.g();
  }
  public AppRequestOptions copyH() {
    return (AppRequestOptions) super.h();
  }
  public AppRequestOptions copyI() {
    return (AppRequestOptions) super.i();
  }
  public AppRequestOptions copyJ() {
    return (AppRequestOptions) super.j();
  }
  public AppRequestOptions copyK() {
    return (AppRequestOptions) super.k();
  }
  /**
   * Each override calls a with method, which calls super; calling super there keeps the pair from
   * recursing into these overrides.
   */
  @Override
  public BaseRequestOptions sizeMultiplier(float p0) {
    return withFloat(p0);
  }
  @Override
  public BaseRequestOptions a(int p0) {
    return withInt(p0);
  }
  @Override
  public BaseRequestOptions priority(Priority p0) {
    return withPriority(p0);
  }
  @Override
  public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy p0) {
    return withDiskCache(p0);
  }
  @Override
  public BaseRequestOptions downsample(DownsampleStrategy p0) {
    return withDownsample(p0);
  }
  @Override
  public BaseRequestOptions signature(Key p0) {
    return withKey(p0);
  }
  @Override
  public BaseRequestOptions set(Option p0, Object p1) {
    return withOption(p0, p1);
  }
  @Override
  public BaseRequestOptions a(Transformation p0) {
    return withBitmapTransform(p0);
  }
  @Override
  public BaseRequestOptions decode(Class p0) {
    return withResourceClass(p0);
  }
  @Override
  public BaseRequestOptions a(boolean p0) {
    return withBoolean(p0);
  }
  /**
   * Backs b() and clone(), so both return super.b() cast to this class.
   */
  public AppRequestOptions copy() {
    return (AppRequestOptions) super.b();
  }
  public AppRequestOptions overrideSize(int p0, int p1) {
    return (AppRequestOptions) super.override(p0, p1);
  }
  /**
   * Reached from the override b(BaseRequestOptions); passes the options to super.b(p0).
   */
  public AppRequestOptions applyOptions(BaseRequestOptions<?> p0) {
    return (AppRequestOptions) super.b(p0);
  }
  @Override
  public BaseRequestOptions b() {
    return this.copy();
  }
  @Override
  public BaseRequestOptions override(int p0, int p1) {
    return this.overrideSize(p0, p1);
  }
  @Override
  public BaseRequestOptions b(BaseRequestOptions p0) {
    return this.applyOptions(p0);
  }
  @Override
  public BaseRequestOptions b(boolean p0) {
    return withFlag(p0);
  }
  public AppRequestOptions withFloat(float p0) {
    return (AppRequestOptions) super.sizeMultiplier(p0);
  }
  public AppRequestOptions withInt(int p0) {
    return (AppRequestOptions) super.a(p0);
  }
  public AppRequestOptions withPriority(Priority p0) {
    return (AppRequestOptions) super.priority(p0);
  }
  public AppRequestOptions withDownsample(DownsampleStrategy p0) {
    return (AppRequestOptions) super.downsample(p0);
  }
  /**
   * Y binds the option to its value type; the raw override of set reaches here unchecked.
   */
  public <Y> AppRequestOptions withOption(Option<Y> p0, Y p1) {
    return (AppRequestOptions) super.set(p0, p1);
  }
  public AppRequestOptions withBitmapTransform(Transformation<Bitmap> p0) {
    return (AppRequestOptions) super.a(p0);
  }
  public AppRequestOptions withDiskCache(DiskCacheStrategy p0) {
    return (AppRequestOptions) super.diskCacheStrategy(p0);
  }
  public AppRequestOptions withKey(Key p0) {
    return (AppRequestOptions) super.signature(p0);
  }
  public AppRequestOptions withResourceClass(Class<?> resourceClass) {
    return (AppRequestOptions) super.decode(resourceClass);
  }
  public AppRequestOptions withBoolean(boolean p0) {
    return (AppRequestOptions) super.a(p0);
  }
  /**
   * Returns copy() instead of Object.clone, so a clone is whatever super.b() yields.
   */
  @Override
  public Object clone() {
    return this.copy();
  }
  /**
   * Reached from the override b(boolean); calls super.b with the flag.
   */
  public AppRequestOptions withFlag(boolean p0) {
    return (AppRequestOptions) super.b(p0);
  }
  @Override
  public BaseRequestOptions e() {
    return copyE();
  }
  @Override
  public BaseRequestOptions f() {
    return copyF();
  }
  @Override
  public BaseRequestOptions g() {
    return copyG();
  }
  @Override
  public BaseRequestOptions h() {
    return copyH();
  }
  @Override
  public BaseRequestOptions i() {
    return copyI();
  }
  @Override
  public BaseRequestOptions j() {
    return copyJ();
  }
  @Override
  public BaseRequestOptions k() {
    return copyK();
  }
}
