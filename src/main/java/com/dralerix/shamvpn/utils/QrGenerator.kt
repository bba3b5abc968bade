package com.dralerix.shamvpn.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.set
import androidx.core.graphics.toColorInt

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.io.OutputStream

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * بطاقة QR عصرية لعرض "شيفرة التفعيل".
 *
 * تضم:
 *  - بطاقة بيضاء بحواف مستديرة وإطار رمادي خفيف
 *  - شعار التطبيق ملوّن بلون logoColor
 *  - عنوان activationPassStr
 *  - رمز QR (أسود على أبيض لسهولة المسح)
 *  - كبسولة رمادية تحتوي على نص الشيفرة بخط أحادي
 *  - نص مساعد صغير helperStr
 */
fun generateModernActivationQrCard(
    context: Context,
    content: String,
    logoResId: Int,
    logoColor: Int,
    cardWidthDp: Int = 340,
    qrSizeDp: Int = 220,
    activationPassStr: String,
    helperStr: String
): Bitmap? {
    val density = context.resources.displayMetrics.density

    val widthPx = (cardWidthDp * density).roundToInt()
    val qrPx = (qrSizeDp * density).roundToInt()
    val outerPad = (24 * density).roundToInt()
    val gap = (16 * density).roundToInt()
    val cardRadius = (24 * density).roundToInt().toFloat()
    val pillRadius = (12 * density).roundToInt().toFloat()
    val titleTextSize = 20f.sp(context)
    val codeTextSize = 18f.sp(context)
    val hintTextSize = 13f.sp(context)

    val logoSize = (64 * density).roundToInt()

    // This must equal the sum of the rows drawn below. At density 2 it is
    // 48+128+32+56+32+440+32+88+32+40+48 = 976 px high, on a 680 px wide card.
    val totalH = outerPad +     // top
            logoSize +
            gap +
            (28 * density).roundToInt() + // title row
            gap +
            qrPx +
            gap +
            (44 * density).roundToInt() + // code pill
            gap +
            (20 * density).roundToInt() + // hint
            outerPad

    val bitmap = createBitmap(widthPx, totalH)
    val canvas = Canvas(bitmap)

    // --- الخلفية: بطاقة بيضاء مستديرة مع حد خفيف ---
    val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    val rectF = RectF(0f, 0f, widthPx.toFloat(), totalH.toFloat())
    canvas.drawRoundRect(rectF, cardRadius, cardRadius, cardPaint)

    // إطار رمادي خفيف حول البطاقة
    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#E5E7EB".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = (1 * density).roundToInt().toFloat()
    }
    canvas.drawRoundRect(rectF, cardRadius, cardRadius, borderPaint)

    // --- الشعار ---
    val logoDrawableRaw = ContextCompat.getDrawable(context, logoResId) ?: return null
    // mutate() gives this drawable its own state, so the colour filter does not tint other users
    // of the same resource. SRC_IN keeps the logo's alpha shape and paints every visible pixel
    // with logoColor.
    val logoDrawable = logoDrawableRaw.mutate().also {
        it.colorFilter = PorterDuffColorFilter(logoColor, PorterDuff.Mode.SRC_IN)
    }
    val iw = logoDrawable.intrinsicWidth
    val ih = logoDrawable.intrinsicHeight
    val fitW: Int
    val fitH: Int
    val aspect = iw.toFloat() / ih
    // This fits the logo inside a logoSize square while keeping its aspect. A 200x100 source at
    // logoSize 128 becomes 128x64, and logoTop centres it vertically in the square.
    if (iw > ih) {
        fitW = logoSize
        fitH = (logoSize / aspect).toInt()
    } else {
        fitH = logoSize
        fitW = (logoSize * aspect).toInt()
    }
    val logoLeft = (widthPx - fitW) / 2
    val logoTop = outerPad + (logoSize - fitH) / 2
    logoDrawable.setBounds(logoLeft, logoTop, logoLeft + fitW, logoTop + fitH)
    logoDrawable.draw(canvas)

    // --- العنوان ---
    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#111827".toColorInt()
        textSize = titleTextSize
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
    }
    var yCursor = outerPad + logoSize + gap
    // The baseline centres the title in its 28 dp row, as the code is centred in its pill below.
    val titleRow = (28 * density).roundToInt()
    canvas.drawText(activationPassStr, widthPx / 2f, yCursor + titleRow / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint)
    yCursor += titleRow + gap // سطر العنوان ثم مساحة بقدر الـ gap

    // --- رمز QR ---
    val qrBitmap = generateQrBitmap(content, qrPx) ?: return null
    canvas.drawBitmap(qrBitmap, ((widthPx - qrPx) / 2).toFloat(), yCursor.toFloat(), null)
    yCursor += qrPx + gap

    // --- كبسولة الشيفرة ---
    val pillHeight = (44 * density).roundToInt()
    val pillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#F3F4F6".toColorInt()
    }
    // The pill is inset 32 dp from each side of the card, regardless of the QR width.
    val pillRect = RectF(
        (32 * density).roundToInt().toFloat(),
        yCursor.toFloat(),
        (widthPx - (32 * density).roundToInt()).toFloat(),
        (yCursor + pillHeight).toFloat()
    )
    canvas.drawRoundRect(pillRect, pillRadius, pillRadius, pillPaint)

    val codePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#111827".toColorInt()
        textSize = codeTextSize
        textAlign = Paint.Align.CENTER
        typeface = Typeface.MONOSPACE
    }
    // Ascent is negative, so this moves the baseline below the pill centre by half the glyph
    // height. With ascent -20 and descent 5 the baseline sits 7.5 px below centerY, which centres
    // the text vertically.
    val codeBaseline = pillRect.centerY() - (codePaint.descent() + codePaint.ascent()) / 2
    canvas.drawText(content, widthPx / 2f, codeBaseline, codePaint)
    yCursor += pillHeight + gap

    // --- نص مساعد ---
    val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#6B7280".toColorInt()
        textSize = hintTextSize
        textAlign = Paint.Align.CENTER
    }
    // Centred in its 20 dp row, like the title.
    canvas.drawText(helperStr, widthPx / 2f, yCursor + (20 * density).roundToInt() / 2f - (hintPaint.descent() + hintPaint.ascent()) / 2, hintPaint)

    return bitmap
}

/**
 * scaledDensity includes the user's font scale, so text grows with that setting while the box
 * heights above use density alone.
 */
private fun Float.sp(context: Context): Float  = this * context.resources.displayMetrics.scaledDensity

/**
 * بطاقة كاملة بـ:
 * - خلفية بلون cardBgColor وفيها:
 * - صورة QR كبيرة (أسود على أبيض)
 * - شعار مُلوّن (اختياري)
 * - نص الكود الرقمي أسفل الشعار
 */
fun detailedGenerateQrCard(
    context: Context,
    content: String,
    logoResId: Int,
    cardBgColor: Int = Color.LTGRAY,
    qrSizeDp: Int = 256,
    marginLeftRightDp: Int = 20,
    marginTopDp: Int = 25,
    marginBottomDp: Int = 25,
    spacingDp: Int = 10,
    logoMaxWidthDp: Int? = 200,
    logoMaxHeightDp: Int? = 150,
    textColor: Int = Color.WHITE,
    textSizeSp: Float = 48f,
    logoColor: Int? = Color.WHITE
): Bitmap? {
    val config = context.resources.configuration
    val densityDpi = config.densityDpi
    // densityDpi / 160 is the dp-to-px factor, so 480 dpi gives 3. Multiplying by fontScale makes
    // textSizeSp also follow the user's font size setting.
    val scale = densityDpi / 160f
    val scaledDensity = scale * config.fontScale

    // أبعاد
    val qrSize = (qrSizeDp * scale).roundToInt()
    val padX = (marginLeftRightDp * scale).roundToInt()
    val topPad = (marginTopDp * scale).roundToInt()
    val botPad = (marginBottomDp * scale).roundToInt()
    val spacing = (spacingDp * scale).roundToInt()

    val logoMaxW = logoMaxWidthDp?.let { (it * scale).roundToInt() }
    val logoMaxH = logoMaxHeightDp?.let { (it * scale).roundToInt() }

    // نص الكود
    val textSize = textSizeSp * scaledDensity

    // شعار
    val rawLogo = ContextCompat.getDrawable(context, logoResId) ?: return null
    val logoDrawable = rawLogo.mutate()
    if (logoColor != null) {
        logoDrawable.colorFilter = PorterDuffColorFilter(logoColor, PorterDuff.Mode.SRC_IN)
    }

    // The card width is the QR plus both side margins. When logoMaxW is null, the logo targets a
    // third of this width.
    val innerW = qrSize + 2 * padX
    val (logoW, logoH) = computeLogoDimensions(logoDrawable, innerW, logoMaxW, logoMaxH)

    // قياسات نص الكود
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        this.textSize = textSize
        textAlign = Paint.Align.CENTER
    }
    val fm = textPaint.fontMetrics
    val textHeight = fm.descent - fm.ascent

    val qrLeft = padX
    val qrTop = topPad
    val qrBottom = qrTop + qrSize

    val logoLeft = (innerW - logoW) / 2
    val logoTop = qrBottom + spacing
    val logoBottom = logoTop + logoH

    val textTop = logoBottom + spacing
    // toInt() drops the fractional part of the text height before the bottom margin is added.
    val totalH = textTop + textHeight.toInt() + botPad
    val totalW = innerW

    val bitmap = createBitmap(totalW, totalH)
    val canvas = Canvas(bitmap)

    // 1) خلفية فاتحة
    canvas.drawColor(cardBgColor)

    // 2) QR
    val qrBitmap = generateQrBitmap(content, qrSize) ?: return null
    canvas.drawBitmap(qrBitmap, qrLeft.toFloat(), qrTop.toFloat(), null)

    // 3) شعار
    logoDrawable.setBounds(logoLeft, logoTop, logoLeft + logoW, logoBottom)
    logoDrawable.draw(canvas)

    // 4) نص الكود
    val x = totalW / 2f
    // textTop is the top of a text band textHeight tall. Adding textHeight/2 reaches its
    // middle, and subtracting (ascent + descent)/2 turns that middle into a baseline. With ascent
    // -40 and descent 10, y = top + 25 + 15 = top + 40, which is top - ascent, so the glyph tops
    // meet the band top.
    val y = textTop + textHeight / 2 - (fm.ascent + fm.descent) / 2
    canvas.drawText(content, x, y, textPaint)

    return bitmap
}

/**
 * بطاقة بيضاء/ملونة تحتوي:
 * 1. صورة QR أعلى.
 * 2. شعار قابل للتخصيص (يُقاس لاحقًا تحت الـ QR).
 * 3. النص تحت الشعار — موسّط أفقيًا.
 *
 * @param content          النص المراد تحويله إلى QR
 * @param logoResId        مُعرّف drawable للشعار
 * @param cardBgColor      لون خلفية البطاقة
 * @param qrSize           حجم الـ QR بالبكسل
 * @param marginLeftRight  هامش أفقي حول الـ QR
 * @param marginTop        هامش علوي
 * @param marginBottom     هامش سفلي
 * @param spacing          مسافة عمودية بين العناصر
 * @param logoMaxWidth     عرض أقصى للشعار (إن وُجد)
 * @param logoMaxHeight    ارتفاع أقصى للشعار (إن وُجد)
 * @param textColor        لون النص
 * @param textSizePx       حجم النص بالبكسل
 * @param logoColor        لون تلوين الشعار (يمكن أن يكون أبيض مثلاً)
 */
fun generateQrCard(
    context: Context,
    content: String,
    logoResId: Int,
    cardBgColor: Int = Color.LTGRAY,
    qrSize: Int = 256,
    marginLeftRight: Int = 20,
    marginTop: Int = 25,
    marginBottom: Int = 25,
    spacing: Int = 10,
    logoMaxWidth: Int? = 200,
    logoMaxHeight: Int? = 150,
    textColor: Int = Color.WHITE,
    textSizePx: Float = 48f,
    logoColor: Int? = Color.WHITE
): Bitmap? {
    // ---------- 1) الشعار ----------
    val rawLogo = ContextCompat.getDrawable(context, logoResId) ?: return null
    val logoDrawable = rawLogo.mutate()
    if (logoColor != null) {
        logoDrawable.colorFilter =
            PorterDuffColorFilter(logoColor, PorterDuff.Mode.SRC_IN)
    }
    // The width rule matches the detailed card, but here every size is in raw pixels with no
    // density scaling.
    val innerW = qrSize + 2 * marginLeftRight
    val (logoW, logoH) = computeLogoDimensions(logoDrawable, innerW, logoMaxWidth, logoMaxHeight)


    // ---------- 2) قياسات النص ----------
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = textSizePx
        textAlign = Paint.Align.CENTER
    }
    val fm = textPaint.fontMetrics
    val textHeight = (fm.descent - fm.ascent)

    // ---------- 3) حساب إحداثيات العناصر ----------
    /* المخرجات الكاملة لمتر:
         |-------- innerW --------| ← عرض الكارد
        [----------- QR 256 ------------]  (في content)
        -- فراغ عمودي --          10
            [------ logo 200 ------]
        -- فراغ عمودي --
        Text (متمركز)
    */
    val qrLeftInCard = marginLeftRight
    val qrTopInCard = marginTop
    val qrBottomInCard = qrTopInCard + qrSize

    val logoLeftInCard = (innerW - logoW) / 2
    val logoTopInCard = qrBottomInCard + spacing
    val logoBottomInCard = logoTopInCard + logoH


    val textTop = logoBottomInCard + spacing

    val totalHeight = textTop +
            textHeight.toInt() +
            marginBottom
    val totalWidth = innerW

    // ---------- 4) رسم البطاقة ----------
    val bitmap = createBitmap(totalWidth, totalHeight)
    val canvas = Canvas(bitmap)
    canvas.drawColor(cardBgColor)

    // QR
    val qrBitmap = generateQrBitmap( content, qrSize) ?: return null
    canvas.drawBitmap(qrBitmap, qrLeftInCard.toFloat(), qrTopInCard.toFloat(), null)

    // الشعار
    logoDrawable.setBounds(
        logoLeftInCard,
        logoTopInCard,
        logoLeftInCard + logoW,
        logoTopInCard + logoH
    )
    logoDrawable.draw(canvas)



    // النص الرقمي
    val x = totalWidth / 2f
    // This centres the text in a band the same way as the detailed card. textTop marks the
    // band top, not the baseline passed to drawText.
    val textY = textTop + textHeight / 2 - (fm.ascent + fm.descent) / 2

    canvas.drawText(content, x, textY, textPaint)

    return bitmap
}

/** حساب حجم مثالي للشعار داخل البطاقة */
private fun computeLogoDimensions(
    logo: Drawable,
    cardContentW: Int,
    maxW: Int?,
    maxH: Int?
): Pair<Int, Int> {
    val iw = logo.intrinsicWidth
    val ih = logo.intrinsicHeight
    // Drawables without an intrinsic size report -1, so they fall back to a fixed 100x100 px box.
    return if (iw > 0 && ih > 0) {
        val targetW = maxW ?: (cardContentW / 3)
        // A null height limit means only the width bound applies.
        val targetH = maxH ?: Int.MAX_VALUE
        // One factor for both axes keeps the aspect ratio, and it may enlarge the logo as well as
        // shrink it. With a 100x50 logo, maxW 200 and maxH 150, scale is min(2, 3) = 2, giving
        // 200x100.
        val scale = min(targetW / iw.toFloat(), targetH / ih.toFloat())
        (iw * scale).toInt() to (ih * scale).toInt()
    } else 100 to 100
}


/**
 * يُنشئ صورة QR كـ Bitmap باستخدام ZXing مع دعم ألوان مخصصة للكود والخلفية.
 *
 * @param content     النص الذي سيُشفَّر في الـ QR
 * @param size        الطول/العرض بالبكسل (المربّع)
 * @param codeColor   لون الأجزاء غير البيضاء (الكود نفسه) — افتراضي: أسود
 * @param bgColor     لون خلفية الـ QR — افتراضي: أبيض
 * @return Bitmap جاهزة للعرض أو null عند الفشل
 */
fun generateQrBitmap(
    content: String,
    size: Int,
    codeColor: Int = Color.BLACK,
    bgColor: Int = Color.WHITE
): Bitmap? {
    return try {
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )

        val matrix = MultiFormatWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            size,
            size,
            hints
        )

        // RGB_565 has no alpha channel, so a translucent codeColor or bgColor is written as
        // opaque.
        createBitmap(size, size, Bitmap.Config.RGB_565).also { bmp ->
            for (x in 0 until size) {
                for (y in 0 until size) {
                    bmp[x, y] = if (matrix[x, y]) codeColor else bgColor
                }
            }
        }
    } catch (e: WriterException) {
        e.printStackTrace()
        null
    }
}
fun saveImageWithLogoToGallery(
    context: Context,
    bitmap: Bitmap,
    filename: String
): Uri? {

    val resolver = context.contentResolver

    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, filename)
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // سيُحفظ في: يمكنك تغيير للمجلد الذي تريد
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ShamVPN")
    }

    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    if (uri != null) {
        // use closes the stream before the return inside it hands back the uri, so the PNG is
        // fully written first.
        resolver.openOutputStream(uri).use { stream: OutputStream? ->
            if (stream != null) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                return uri
            }
        }
    }
    return null
}
