/*
 * Editing sections for a product wizard, written as Compose UI. Each public section takes an
 * immutable ProductDraft and a change callback, and hands back a whole new copy of the draft on
 * each edit, so the caller owns the state and redraws the section with it. Edits to the type,
 * options or option values go through withGeneratedVariants so the variant list is rebuilt to
 * match. Edits to a single variant replace only that variant, and keep at most one variant marked
 * as primary. The review section summarizes the draft in rows keyed by step index and passes that
 * index to edit.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.R

/**
 * Draws the type chips, the text fields and two switches. Each handler copies the draft with only
 * its own field changed, so other fields keep their current values. The editing flag affects only
 * the type chips.
 */
@Composable
fun ProductTypeAndBasicSection(
    value: ProductDraft,
    editing: Boolean,
    change: (ProductDraft) -> Unit,
) {
    Text(stringResource(R.string.product_type_label), fontWeight = FontWeight.SemiBold)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One chip per enum entry, all weighted equally so they share the row width. Every type
        // other than Simple gets the variants label.
        ProductDraftType.entries.forEach { type ->
            FilterChip(
                modifier = Modifier.weight(1f),
                selected = value.type == type,
                onClick = {
                    // While editing, the type can only change when no options exist yet
                    if (!editing || value.type == type || value.options.isEmpty()) {
                        // Changing the type also regenerates the variants so they match the new
                        // type. For a new product any switch is allowed. When editing a product
                        // that already has two options, tapping Simple does nothing until those
                        // options are removed.
                        change(value.copy(type = type).withGeneratedVariants())
                    }
                },
                label = {
                    Text(
                        stringResource(
                            if (type == ProductDraftType.Simple) {
                                R.string.product_simple
                            } else {
                                R.string.product_variants_type
                            },
                        ),
                    )
                },
            )
        }
    }

    // These fields bind straight to the draft strings, with no trimming or checks at this point.
    OutlinedTextField(
        value.name,
        { change(value.copy(name = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.product_name)) },
    )
    OutlinedTextField(
        value.shippingName,
        { change(value.copy(shippingName = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.shipping_name)) },
    )
    OutlinedTextField(
        value.shortDescription,
        { change(value.copy(shortDescription = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.short_description)) },
    )
    OutlinedTextField(
        value.description,
        { change(value.copy(description = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.description)) },
        minLines = 4,
    )

    // Each switch sends its new state back as a one-field copy of the draft.
    ToggleRow(
        R.string.product_active,
        value.isActive,
    ) { change(value.copy(isActive = it)) }
    ToggleRow(
        R.string.product_featured,
        value.isFeatured,
    ) { change(value.copy(isFeatured = it)) }
}

/**
 * Price, old price, stock and weight are held as raw text in the draft. Turning them into numbers
 * is not done in this section. The keyboard type only suggests the input style and does not limit
 * what is typed.
 */
@Composable
fun ProductPricingShippingSection(
    value: ProductDraft,
    change: (ProductDraft) -> Unit,
) {
    // One KeyboardOptions value is shared by the three decimal fields.
    val decimal = KeyboardOptions(keyboardType = KeyboardType.Decimal)

    OutlinedTextField(
        value.priceText,
        { change(value.copy(priceText = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.price)) },
        keyboardOptions = decimal,
    )

    OutlinedTextField(
        value.oldPriceText,
        { change(value.copy(oldPriceText = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.old_price)) },
        keyboardOptions = decimal,
    )

    // Only simple products have stock at product level. For other types a note says stock belongs
    // to the variants, and stockText stays in the draft untouched.
    if (value.type == ProductDraftType.Simple) {
        OutlinedTextField(
            value.stockText,
            { change(value.copy(stockText = it)) },
            Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.stock)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    } else {
        Text(
            stringResource(R.string.variant_stock_owned),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    OutlinedTextField(
        value.weightText,
        { change(value.copy(weightText = it)) },
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.weight)) },
        keyboardOptions = decimal,
    )
}

/**
 * Category picker made of a read-only field that shows the selected name, plus a menu for choosing
 * another category.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductCategorySection(
    value: ProductDraft,
    categories: List<MobileCategoryDto>,
    change: (ProductDraft) -> Unit,
) {
    // The open or closed menu state is local and kept with remember. It is never stored in the
    // draft.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded,
        { expanded = !expanded },
    ) {
        // The name is looked up in the full category list, so an assigned category that is now
        // inactive still shows its name. If no category id matches, the field is empty.
        OutlinedTextField(
            value = categories.firstOrNull { it.id == value.categoryId }?.name.orEmpty(),
            onValueChange = {},
            modifier = Modifier.menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true,
            label = { Text(stringResource(R.string.category)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
        )
        // Choosing an item writes its id into the draft and closes the menu. Dismissing the menu
        // only closes it.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Inactive categories are left out of the menu, so they cannot be newly chosen.
            categories.filter { it.isActive }.forEach { category ->
                DropdownMenuItem(
                    text = { Text(category.name) },
                    onClick = {
                        change(value.copy(categoryId = category.id))
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Edits the options, their values and the generated variants. Options and values are found by list
 * index, and each edit that changes options rebuilds the variants through withGeneratedVariants.
 */
@Composable
fun ProductOptionsVariantsSection(
    value: ProductDraft,
    change: (ProductDraft) -> Unit,
) {
    // True when two option names match after trimming and ignoring case
    val duplicateNames = value.options
        .map { it.name.trim().lowercase() }
        .filter { it.isNotBlank() }
        .groupingBy { it }
        .eachCount()
        .values.any { it > 1 }

    // The count shown is combinationCount as the draft reports it. It is not computed here.
    Text(
        stringResource(R.string.combination_count, value.combinationCount),
        fontWeight = FontWeight.SemiBold,
    )

    // The warning shows when there are more than 200 combinations or when names repeat. For
    // example, "Size" and " size " both become "size", giving a count of 2. Blank names are
    // ignored, and the editor below is still shown.
    if (value.combinationCount > 200 || duplicateNames) {
        Text(
            stringResource(R.string.variant_limit_exceeded),
            color = MaterialTheme.colorScheme.error,
        )
    }

    // The callbacks capture optionIndex and option from this composition, so each edit applies to
    // the list as it was when drawn.
    value.options.forEachIndexed { optionIndex, option ->
        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Renaming an option can change the variant names, so the variants are
                    // regenerated after every keystroke.
                    OutlinedTextField(
                        value = option.name,
                        onValueChange = { name ->
                            change(
                                value.copy(
                                    options = value.options.mapIndexed { index, old ->
                                        if (index == optionIndex) {
                                            old.copy(name = name)
                                        } else {
                                            old
                                        }
                                    },
                                ).withGeneratedVariants(),
                            )
                        },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.option_name)) },
                    )

                    // Removes the option at this index. The remaining options keep their
                    // displayOrder values and are not renumbered.
                    TextButton(
                        onClick = {
                            val options = value.options.filterIndexed { index, _ -> index != optionIndex }
                            change(
                                value.copy(options = options).withGeneratedVariants(),
                            )
                        },
                    ) { Text(stringResource(R.string.remove)) }
                }

                // Each value row edits or deletes the value at valueIndex inside this option only.
                option.values.forEachIndexed { valueIndex, optionValue ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = optionValue.value,
                            onValueChange = { text ->
                                val values = option.values.mapIndexed { index, old ->
                                    if (index == valueIndex) {
                                        old.copy(value = text)
                                    } else {
                                        old
                                    }
                                }
                                change(
                                    value.copy(
                                        options = value.options.mapIndexed { index, old ->
                                            if (index == optionIndex) {
                                                // The captured option, copied with its new values,
                                                // takes the place of the element at optionIndex.
                                                option.copy(values = values)
                                            } else {
                                                old
                                            }
                                        },
                                    ).withGeneratedVariants(),
                                )
                            },
                            modifier = Modifier.weight(1f),
                            label = { Text(stringResource(R.string.option_value)) },
                        )

                        // Deleting a value regenerates the variants, so the combinations that used
                        // that value disappear.
                        IconButton(
                            onClick = {
                                val values = option.values.filterIndexed { index, _ -> index != valueIndex }
                                change(
                                    value.copy(
                                        options = value.options.mapIndexed { index, old ->
                                            if (index == optionIndex) {
                                                option.copy(values = values)
                                            } else {
                                                old
                                            }
                                        },
                                    ).withGeneratedVariants(),
                                )
                            },
                        ) {
                            Icon(Icons.Outlined.Delete, null)
                        }
                    }
                }

                // A new empty value gets displayOrder equal to the current count. With 3 values,
                // the new one gets order 3.
                OutlinedButton(
                    onClick = {
                        val values = option.values + MobileProductOptionValueDto(displayOrder = option.values.size)
                        change(
                            value.copy(
                                options = value.options.mapIndexed { index, old ->
                                    if (index == optionIndex) {
                                        option.copy(values = values)
                                    } else {
                                        old
                                    }
                                },
                            ).withGeneratedVariants(),
                        )
                    },
                    enabled = option.values.size < 25,
                ) {
                    Icon(Icons.Outlined.Add, null)
                    Spacer(Modifier.width(4.dp))
                    Text(stringResource(R.string.add_value))
                }
            }
        }
    }

    // A new option is appended with displayOrder equal to the current option count. The button is
    // enabled only while there are fewer than 5 options.
    Button(
        onClick = {
            change(
                value.copy(
                    options = value.options + MobileProductOptionDto(displayOrder = value.options.size),
                ).withGeneratedVariants(),
            )
        },
        enabled = value.options.size < 5,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Icon(Icons.Outlined.Add, null)
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.add_option))
    }

    // Variant rows appear only when there are between 1 and 200 combinations. With 0 combinations,
    // or with 201 or more, they are hidden.
    if (value.combinationCount in 1..200) {
        Text(
            stringResource(R.string.generated_variants),
            fontWeight = FontWeight.Bold,
        )

        // Editing a variant does not call withGeneratedVariants. It only swaps the edited variant
        // into the list at its index.
        value.variants.forEachIndexed { variantIndex, variant ->
            VariantEditorRow(variant, variantIndex) { updated ->
                val changed = value.variants.mapIndexed { index, old ->
                    if (index == variantIndex) {
                        updated
                    } else {
                        old
                    }
                }

                // When the edited variant is primary, every other variant is set to not primary.
                // For example, marking index 2 gives true at 2 and false elsewhere. Otherwise the
                // list is kept as is, so turning off the active primary variant can leave no
                // variant primary.
                change(
                    value.copy(
                        variants = if (updated.isDefault) {
                            // Only one variant may be the primary one
                            changed.mapIndexed { index, old ->
                                old.copy(isDefault = index == variantIndex)
                            }
                        } else {
                            changed
                        },
                    ),
                )
            }
        }

        // Shows totalVariantStock as the draft reports it, below the variant rows.
        Text(
            stringResource(R.string.variant_stock_summary, value.totalVariantStock),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Edits one variant and hands back a modified copy. Keeping only one primary variant is left to
 * the caller.
 */
@Composable
private fun VariantEditorRow(
    variant: MobileProductVariantDto,
    index: Int,
    change: (MobileProductVariantDto) -> Unit,
) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            Text(variant.displayName, fontWeight = FontWeight.SemiBold)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Clearing the SKU, or typing only spaces, stores null instead of a blank string.
                OutlinedTextField(
                    value = variant.sku.orEmpty(),
                    onValueChange = {
                        change(variant.copy(sku = it.ifBlank { null }))
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.sku)) },
                )

                // Text that is not a number becomes 0, and negative numbers are raised to 0. For
                // example, "12a" gives 0 and "-5" gives 0. Because the field shows
                // stockQuantity.toString(), an emptied field immediately shows "0".
                OutlinedTextField(
                    value = variant.stockQuantity.toString(),
                    onValueChange = {
                        change(variant.copy(stockQuantity = it.toIntOrNull()?.coerceAtLeast(0) ?: 0))
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.stock)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Turning a variant off also clears its primary flag. Turning it on keeps the flag
                // it already had.
                Checkbox(
                    checked = variant.isActive,
                    onCheckedChange = {
                        change(
                            variant.copy(
                                isActive = it,
                                isDefault = if (it) variant.isDefault else false,
                            ),
                        )
                    },
                )

                Text(stringResource(R.string.product_active))
                Spacer(Modifier.width(12.dp))

                // The radio only works on active variants. Selecting it sets this variant as
                // primary, and the parent then clears the others.
                RadioButton(
                    selected = variant.isDefault,
                    onClick = {
                        if (variant.isActive) {
                            change(variant.copy(isDefault = true))
                        }
                    },
                )

                Text(stringResource(R.string.primary_variant))
            }
        }
    }
}

/**
 * SEO fields plus a slug that cannot be edited. The counters show the current length against 200
 * and 500, and the change handlers do not cut the text.
 */
@Composable
fun ProductSeoSection(
    value: ProductDraft,
    slug: String?,
    change: (ProductDraft) -> Unit,
) {
    OutlinedTextField(
        value = value.seoTitle,
        onValueChange = { change(value.copy(seoTitle = it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.seo_title)) },
        supportingText = { Text("${value.seoTitle.length}/200") },
    )

    OutlinedTextField(
        value = value.seoDescription,
        onValueChange = { change(value.copy(seoDescription = it)) },
        modifier = Modifier.fillMaxWidth(),
        minLines = 3,
        label = { Text(stringResource(R.string.seo_description)) },
        supportingText = { Text("${value.seoDescription.length}/500") },
    )

    // The slug comes from the caller and is shown disabled. It is empty when null, and the no-op
    // handler means it never changes the draft.
    OutlinedTextField(
        value = slug.orEmpty(),
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        enabled = false,
        label = { Text(stringResource(R.string.slug)) },
        supportingText = { Text(stringResource(R.string.slug_hint)) },
    )
}

/**
 * Summary list in which each row's button calls edit with that row's step index.
 */
@Composable
fun ProductReviewSection(
    value: ProductDraft,
    categories: List<MobileCategoryDto>,
    edit: (Int) -> Unit,
) {
    // Each row holds a step index, a title resource and a summary. For a simple product with price
    // "1500" and stock "10", the pricing row reads "1500 DZD · 10". Variant products show
    // totalVariantStock instead. The images row counts normalizedMedia against 10.
    val rows = listOf(
        Triple(
            0,
            R.string.product_step_type_basic,
            "${value.type.wire} · ${value.name}",
        ),
        Triple(
            1,
            R.string.product_step_pricing_shipping,
            "${value.priceText} DZD · ${if (value.type == ProductDraftType.Simple) value.stockText else value.totalVariantStock}",
        ),
        Triple(
            2,
            R.string.product_step_category,
            categories.firstOrNull { it.id == value.categoryId }?.name ?: stringResource(R.string.not_set),
        ),
        Triple(
            3,
            R.string.review_variants,
            "${value.options.size} / ${value.variants.size}",
        ),
        Triple(
            4,
            R.string.review_images,
            "${value.normalizedMedia().size} / 10",
        ),
        Triple(
            5,
            R.string.product_step_seo,
            value.seoTitle.ifBlank { stringResource(R.string.not_set) },
        ),
    )

    // The variants row is shown only for products with variants
    rows.filterNot { it.first == 3 && value.type != ProductDraftType.Variants }.forEach { row ->
        ListItem(
            headlineContent = { Text(stringResource(row.second), fontWeight = FontWeight.Bold) },
            supportingContent = { Text(row.third) },
            trailingContent = {
                TextButton(onClick = { edit(row.first) }) {
                    // The button passes the row's step number, not its position in the filtered
                    // list, so hiding the variants row does not shift the later steps.
                    Text(stringResource(R.string.edit))
                }
            },
        )
    }
}

/**
 * A labelled switch that spans the full width, shared by the active and featured toggles.
 */
@Composable
private fun ToggleRow(
    label: Int,
    checked: Boolean,
    change: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The switch passes its new state straight to the caller's handler.
        Switch(checked, change)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(label))
    }
}
