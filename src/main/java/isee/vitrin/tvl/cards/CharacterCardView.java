/*
 * Builds a focusable leanback card with an image and primary and secondary text lines, filled from
 * a Card by updateUi. The container gets the focused drawable once at construction. After that,
 * only the main image's background switches between focused and not-focused drawables as the card
 * gains or loses focus.
 */
package isee.vitrin.tvl.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.Card;

public class CharacterCardView extends BaseCardView {

    public CharacterCardView(Context context) {
        super(context, null, R.style.CharacterCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.character_card, this);
        findViewById(R.id.container).setBackgroundResource(R.drawable.character_focused);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The image view is looked up on each focus change rather than kept in a field.
                ImageView mainImage = findViewById(R.id.main_image);
                if (hasFocus)
                    mainImage.setBackgroundResource(R.drawable.character_focused);
                else
                    mainImage.setBackgroundResource(R.drawable.character_not_focused);
            }
        });
        setFocusable(true);

    }

    public void updateUi(Card card) {
        TextView primaryText = findViewById(R.id.primary_text);
        TextView secondaryText = findViewById(R.id.secondary_text);
        final ImageView mainImage = findViewById(R.id.main_image);

        primaryText.setText(card.getTitle());
        secondaryText.setText(card.getDescription());

        // A local resource name wins over an image URL; when both are null the image view keeps
        // whatever it showed before.
        if (card.getLocalImageResourceName() != null) {
            int imageResId = card.getLocalImageResourceId(getContext());
            // Rounded corner image
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), imageResId);
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
            dr.setAntiAlias(true);
            // Half the longer side becomes the radius, so a 120 by 120 bitmap gets 60 and is drawn
            // as a circle.
            dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            mainImage.setImageDrawable(dr);
        } else if (card.getImageUrl() != null) {
            // The remote image is loaded straight into the view without the rounding used for
            // local resources.
            Glide.with(getContext())
                    .load(card.getImageUrl())
                    .into(mainImage);
        }
    }
}
