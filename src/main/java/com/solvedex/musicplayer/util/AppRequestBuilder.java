/*
 * Subclass of Glide's RequestBuilder that keeps its own type through chained calls. Each
 * overridden base method forwards to a public with, copy, overrideSize or applyOptions method,
 * which calls the superclass version and casts the result to AppRequestBuilder<TranscodeType>.
 * Callers can chain the typed methods directly, or call the base ones and still get this class
 * back at run time. Each cast succeeds only when the superclass returns an instance of this class;
 * anything else throws ClassCastException.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

// Request builder whose chained calls return this type.
@SuppressWarnings("unused")
public class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
  /**
   * Package-private, so instances are made from code in this package; the arguments pass straight
   * to RequestBuilder.
   */
  AppRequestBuilder(
      Glide glide,
      RequestManager requestManager,
      Class transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }
  /**
   * Each copy method returns the matching superclass method's result, cast; the overrides e
   * through i near the end route through them.
   */
  public AppRequestBuilder<TranscodeType> copyE() {
    return (AppRequestBuilder<TranscodeType>) super.e();
  }
  public AppRequestBuilder<TranscodeType> copyF() {
    return (AppRequestBuilder<TranscodeType>) super.f();
  }
  public AppRequestBuilder<TranscodeType> copyG() {
    return (AppRequestBuilder<TranscodeType>) super.g();
  }
  public AppRequestBuilder<TranscodeType> copyH() {
    return (AppRequestBuilder<TranscodeType>) super.h();
  }
  public AppRequestBuilder<TranscodeType> copyI() {
    return (AppRequestBuilder<TranscodeType>) super.i();
  }

  /**
   * Shared by a(), b() and clone(), so all three return super.a() cast to this type.
   */
  public AppRequestBuilder<TranscodeType> copy() {
    return (AppRequestBuilder<TranscodeType>) super.a();
  }
  /**
   * Overrides only forward; the with methods call super, so the pair does not recurse back into
   * these overrides, as a call to this.sizeMultiplier from withFloat would.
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
  @Override
  public RequestBuilder a() {
    return this.copy();
  }
  @Override
  public RequestBuilder load(Uri p0) {
    return withUri(p0);
  }
  /**
   * Both a(BaseRequestOptions) here and b(BaseRequestOptions) below go to applyOptions, which
   * calls super.a(p0).
   */
  @Override
  public RequestBuilder a(BaseRequestOptions p0) {
    return this.applyOptions(p0);
  }
  @Override
  public RequestBuilder a(RequestListener p0) {
    return withListener(p0);
  }
  @Override
  public RequestBuilder transition(TransitionOptions p0) {
    return withTransitionOptions(p0);
  }
  @Override
  public RequestBuilder load(Integer p0) {
    return withResourceId(p0);
  }
  @Override
  public RequestBuilder load(Object p0) {
    return withModel(p0);
  }
  @Override
  public RequestBuilder load(String p0) {
    return withPath(p0);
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
  @Override
  public RequestBuilder b(RequestListener p0) {
    return withThumbnail(p0);
  }
  /**
   * Typed entry points: each calls super directly and narrows the return to this class.
   */
  public AppRequestBuilder<TranscodeType> withFloat(float p0) {
    return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(p0);
  }
  public AppRequestBuilder<TranscodeType> withInt(int p0) {
    return (AppRequestBuilder<TranscodeType>) super.a(p0);
  }
  public AppRequestBuilder<TranscodeType> withUri(Uri p0) {
    return (AppRequestBuilder<TranscodeType>) super.load(p0);
  }
  public AppRequestBuilder<TranscodeType> withPriority(Priority p0) {
    return (AppRequestBuilder<TranscodeType>) super.priority(p0);
  }
  public AppRequestBuilder<TranscodeType> withDiskCache(DiskCacheStrategy p0) {
    return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(p0);
  }
  public AppRequestBuilder<TranscodeType> withDownsample(DownsampleStrategy p0) {
    return (AppRequestBuilder<TranscodeType>) super.downsample(p0);
  }
  public AppRequestBuilder<TranscodeType> withKey(Key p0) {
    return (AppRequestBuilder<TranscodeType>) super.signature(p0);
  }
  /**
   * The type parameter Y ties the option to its value at compile time; the raw override of set
   * passes an unchecked pair through here.
   */
  public <Y> AppRequestBuilder<TranscodeType> withOption(Option<Y> p0, Y p1) {
    return (AppRequestBuilder<TranscodeType>) super.set(p0, p1);
  }
  public AppRequestBuilder<TranscodeType> withBitmapTransform(Transformation<Bitmap> p0) {
    return (AppRequestBuilder<TranscodeType>) super.a(p0);
  }
  /**
   * Accepts transition options for any resource type that is a supertype of TranscodeType.
   */
  public AppRequestBuilder<TranscodeType> withTransitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }
  public AppRequestBuilder<TranscodeType> withResourceClass(Class<?> resourceClass) {
    return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }
  public AppRequestBuilder<TranscodeType> withResourceId(Integer resourceId) {
    return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
  }
  public AppRequestBuilder<TranscodeType> withModel(Object model) {
    return (AppRequestBuilder<TranscodeType>) super.load(model);
  }
  public AppRequestBuilder<TranscodeType> withPath(String path) {
    return (AppRequestBuilder<TranscodeType>) super.load(path);
  }
  public AppRequestBuilder<TranscodeType> overrideSize(int p0, int p1) {
    return (AppRequestBuilder<TranscodeType>) super.override(p0, p1);
  }
  public AppRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> p0) {
    return (AppRequestBuilder<TranscodeType>) super.a(p0);
  }
  /**
   * The listener is typed on TranscodeType, while the raw override a(RequestListener) accepts any
   * listener and passes it here unchecked.
   */
  public AppRequestBuilder<TranscodeType> withListener(RequestListener<TranscodeType> listener) {
    return (AppRequestBuilder<TranscodeType>) super.a(listener);
  }
  public AppRequestBuilder<TranscodeType> withBoolean(boolean p0) {
    return (AppRequestBuilder<TranscodeType>) super.a(p0);
  }
  /**
   * Returns copy() rather than Object.clone, so cloning follows super.a(); the return type stays
   * Object as Object.clone declares.
   */
  @Override
  public Object clone() {
    return this.copy();
  }
  /**
   * Reached from the override b(RequestListener); calls super.b with the listener.
   */
  public AppRequestBuilder<TranscodeType> withThumbnail(RequestListener<TranscodeType> listener) {
    return (AppRequestBuilder<TranscodeType>) super.b(listener);
  }
  public AppRequestBuilder<TranscodeType> withFlag(boolean p0) {
    return (AppRequestBuilder<TranscodeType>) super.b(p0);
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
}
