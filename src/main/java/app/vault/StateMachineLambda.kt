package app.vault
