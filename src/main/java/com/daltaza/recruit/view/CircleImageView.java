/*
 * Draws an ImageView's picture cropped to a circle centred in the view, with an optional stroked
 * ring around it. onDraw turns the drawable into a bitmap through getBitmap, scales it to cover
 * the circle, and paints it with a clamped BitmapShader. The matrix and the two paints are reused
 * on every draw, and the shader is rebuilt each time. When no usable bitmap exists, normal
 * ImageView drawing takes over.
 */
package com.daltaza.recruit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltaza.recruit.R;

/**
 * 圆形头像：把图片按圆形绘制，外加一圈边框
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Width defaults to 0, which means no ring, and color defaults to white. The TypedArray
		// has to be recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		// Stroke style makes the border circle draw as a ring rather than a filled disc.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius leaves room for the ring inside the shorter side. For example, a 100x80 view
		// with a 4px border gives cx=50, cy=40 and radius=36.
		float radius = Math.min(cx, cy) - borderWidth;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Taking the larger scale makes the bitmap cover the circle's square, cropping like
		// centerCrop. For example, a 200x100 bitmap with radius 36 gives scales 0.36 and 0.72, so
		// it picks 0.72 and the bitmap becomes 144x72.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Shifts the scaled bitmap so its centre lands on (cx, cy). Without this shift, its
		// top-left corner would sit at the view origin.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so radius + borderWidth/2 makes the ring run from
			// the image edge out to the view's shorter edge.
			canvas.drawCircle(cx, cy, radius + borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		// Drawables with no intrinsic size, such as a ColorDrawable, have no size to rasterize at,
		// so they fall back to plain drawing.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Any drawable that is not a BitmapDrawable is rendered into a new ARGB bitmap at its
		// intrinsic size, and this happens on every draw.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
